// The helper lambdas of LazyListScope's items(list, key) and item {}, which Compose foundation keeps
// private: an item's key and content type by index, a fixed content type, a single item's body,
// the interval they make, and scrollToItem's body.
package app.chat2

import androidx.compose.foundation.gestures.ScrollScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListInterval
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambda

/** The key of the item at an index. */
internal class ListItemKey(private val key: (Any?) -> Any, private val list: List<*>) : (Int) -> Any {
    override fun invoke(index: Int) = key(list[index])
}

/** The content type of the item at an index: none. */
internal class NoContentType(private val list: List<*>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = null
}

internal fun fixedContentType(type: Any?): (Int) -> Any? = { type }

/** A single item's body over the item's index. */
internal class SingleItemContent(private val content: Any) : (LazyItemScope, Int, Composer, Int) -> Unit {
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) =
        (content as ComposableLambda).invoke(scope, composer, changed and 14).let {}
}

internal fun lazyListInterval(key: ((Int) -> Any)?, type: (Int) -> Any?, item: Any) =
    LazyListInterval(key, type, unchecked(item))

// A plain cast: a composable lambda is a Function2 first, which the checked function cast refuses.
@Suppress("UNCHECKED_CAST")
private fun <T> unchecked(value: Any): T = value as T

/** Scrolls [state] to the item at [index], inside a scroll that the caller holds. */
internal fun scrollToItemBlock(state: LazyListState, index: Int): suspend ScrollScope.() -> Unit =
    { state.snapToItemIndexInternal(index, 0, forceRemeasure = true) }
