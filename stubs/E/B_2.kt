// w_2(state, index, offset) is the block that scrolls a LazyListState to an item (scrollToItem's
// body, inside the scroll that LoadCoroutine holds).
package E

import androidx.compose.foundation.gestures.ScrollScope
import androidx.compose.foundation.lazy.LazyListState

fun w_2(state: LazyListState, index: Int, continuation: Any?): suspend ScrollScope.() -> Unit =
    { state.snapToItemIndexInternal(index, 0, forceRemeasure = true) }
