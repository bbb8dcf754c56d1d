package app.chat2

import androidx.compose.foundation.MutatePriority
import kotlinx.coroutines.CoroutineScope
import androidx.compose.foundation.lazy.LazyListState

internal class LoadCoroutine(
    val listState: LazyListState
) : suspend (CoroutineScope) -> Unit {
    /**
     * Each call builds a new block that scrolls to the first item, then runs it in listState's
     * scroll.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        val scrollBlock = scrollToItemBlock(listState, 0)
        listState.scroll(MutatePriority.Default, scrollBlock)
    }
}
