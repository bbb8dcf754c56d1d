/*
 * Collects snapshots of listState of kind 1 through a SubmitCollector that holds owner, onEnd and
 * state, suspending for as long as the snapshot flow keeps emitting.
 */
package app.chat2

import kotlinx.coroutines.CoroutineScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.State
import androidx.compose.runtime.snapshotFlow

internal class SubmitCoroutine(
    val listState: LazyListState,
    val owner: List<*>,
    val onEnd: (Any?) -> Any?,
    val state: State<*>
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val flow = snapshotFlow(ListStateSnapshot(listState, 1))
        val collector = SubmitCollector(owner, onEnd, state, null)
        flow.collect(collector)
    }
}
