package app.chat2

import androidx.compose.foundation.MutatePriority
import kotlinx.coroutines.CoroutineScope
import androidx.compose.foundation.lazy.LazyListState

internal class LoadCoroutine(
    val label: LazyListState
) : suspend (CoroutineScope) -> Unit {
    /**
     * Each call builds a new block from label with 0 and null, then hands it to label.b.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        val scrollBlock = scrollToItemBlock(label, 0)
        label.scroll(MutatePriority.Default, scrollBlock)
    }
}
