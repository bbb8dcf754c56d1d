// Stands for Compose foundation's LazyListState: b() is scroll(); w_2(state, index, offset) is the
// block that scrolls to an item (scrollToItem's body, inside the scroll that b() holds).
package E

import androidx.compose.foundation.MutatePriority
import androidx.compose.foundation.gestures.ScrollScope
import androidx.compose.foundation.lazy.LazyListState

typealias B_2 = LazyListState

suspend fun LazyListState.b(priority: MutatePriority, block: suspend ScrollScope.() -> Unit) = scroll(priority, block)

fun w_2(state: LazyListState, index: Int, continuation: Any?): suspend ScrollScope.() -> Unit =
    { state.snapToItemIndexInternal(index, 0, forceRemeasure = true) }
