// Stands for the lazy list's interval content (h_2; a its intervals, f adds one) and the helper
// lambdas of item {}: f(kind, type) its content type, g_2 its body over the item's index.
package E

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListIntervalContent
import androidx.compose.foundation.lazy.layout.MutableIntervalList
import androidx.compose.runtime.Composer

internal typealias h_2 = LazyListIntervalContent

internal val LazyListIntervalContent.a get() = intervals

internal fun <T> MutableIntervalList<T>.f(size: Int, value: T) = addInterval(size, value)

fun f(kind: Int, type: Any?): (Int) -> Any? = { type }

class g_2(private val kind: Int, private val content: Any) : (LazyItemScope, Int, Composer, Int) -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) =
        (content as androidx.compose.runtime.internal.ComposableLambda).invoke(scope, composer, changed and 14).let {}
}
