package app.chat2

import kotlinx.coroutines.CoroutineScope

internal class SubmitCoroutine(
    val label: E.B_2,
    val owner: List<*>,
    val messages: (Any?) -> Any?,
    val state: T.T0_2
) : suspend (CoroutineScope) -> Unit {
    /**
     * A new SubmitCollector is made for each invocation, so no collector state carries over
     * between runs.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        val flow = T.b_2.v(ListStateSnapshot(label, 1))
        val collector = SubmitCollector(owner, messages, state, null)
        Ca.m_2.g(flow, collector)
    }
}
