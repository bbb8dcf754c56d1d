package app.chat2

import kotlinx.coroutines.CoroutineScope

internal class RefreshCoroutine(
    val label: E.B_2,
    val owner: List<*>,
    val messages: Set<*>,
    val keys: () -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val flow = T.b_2.v(ListStateSnapshot(label, 2))
        // Snapshots of kind 2 pass through Ca.t_2 with owner and 4, then through Ca.m_2.h, before
        // reaching RefreshCollector.
        val mapped = Ca.m_2.h(Ca.t_2(flow, owner, 4))
        val collector = RefreshCollector(messages, keys, null)
        Ca.m_2.g(mapped, collector)
    }
}
