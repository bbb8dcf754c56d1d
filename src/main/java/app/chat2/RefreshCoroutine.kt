package app.chat2

import kotlinx.coroutines.CoroutineScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.snapshotFlow
import kotlinx.coroutines.flow.distinctUntilChanged

internal class RefreshCoroutine(
    val listState: LazyListState,
    val owner: List<*>,
    val seen: Set<*>,
    val onUnread: () -> Unit
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val flow = snapshotFlow(ListStateSnapshot(listState, 2))
        // Snapshots of kind 2 are mapped to the messages at the visible indices, then made distinct,
        // before reaching RefreshCollector.
        val mapped = visibleMessages(flow, owner).distinctUntilChanged()
        val collector = RefreshCollector(seen, onUnread, null)
        mapped.collect(collector)
    }
}
