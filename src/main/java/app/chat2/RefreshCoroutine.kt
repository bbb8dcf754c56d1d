package app.chat2

import kotlinx.coroutines.CoroutineScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.flow.distinctUntilChanged

internal class RefreshCoroutine(
    val label: LazyListState,
    val owner: List<*>,
    val messages: Set<*>,
    val keys: () -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val flow = snapshotFlow(ListStateSnapshot(label, 2))
        // Snapshots of kind 2 are mapped to the messages at the visible indices, then made distinct,
        // before reaching RefreshCollector.
        val mapped = visibleMessages(flow, owner).distinctUntilChanged()
        val collector = RefreshCollector(messages, keys, null)
        mapped.collect(collector)
    }
}
