// Compose foundation layout as the ui kit calls it: Box's measure policy, the window insets holder, and the lambdas the compiler made for the menu and the
// sheet's window (the first or last Int is the compiler's lambda index).
package layout

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsHolder
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.rememberBoxMeasurePolicy
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.ProvideTextStyle
import androidx.compose.material3.SheetState
import androidx.compose.material3.Typography
import androidx.compose.material3.calculateTransformOrigin
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.semantics.popup
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.IntRect
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import runtime.call

object BoxRules {
    fun rememberBoxRule(alignment: Alignment, propagateMinConstraints: Boolean, composer: Composer, changed: Int) =
        composer.call { rememberBoxMeasurePolicy(alignment, propagateMinConstraints) }
}

object InsetsHolders {
    internal fun current(composer: Composer) = composer.call { WindowInsetsHolder.current() }
}


fun WrappedInsets(insets: WindowInsets) = insets.only(WindowInsetsSides.Vertical)

/** 7: the menu's position callback, which points the transform origin at the anchor. 9: one snackbar item's content. */
@Suppress("UNCHECKED_CAST")
class IndexedLambda private constructor(
    private val index: Int, private val origin: MutableState<TransformOrigin>?, private val content: Function3<Any?, Composer, Int, Unit>?, private val key: Any?,
) : Function2<Any?, Any?, Unit> {
    constructor(index: Int, origin: MutableState<TransformOrigin>) : this(index, origin, null, null)
    constructor(index: Int, content: Function3<*, *, *, *>, key: Any?) : this(index, null, content as Function3<Any?, Composer, Int, Unit>, key)

    override fun invoke(first: Any?, second: Any?) {
        if (index == 7) {
            origin!!.value = calculateTransformOrigin(first as IntRect, second as IntRect)
        } else {
            content!!(key, first as Composer, 0)
        }
    }
}

/** 8: MaterialTheme's body, the typography's bodyLarge as the text style. 10: the sheet window's body inside its insets. */
@Suppress("UNCHECKED_CAST")
class PairLambda private constructor(private val index: Int, private val typography: Typography?, private val insets: WindowInsets?, private val content: Any) : Function2<Composer, Int, Unit> {
    constructor(typography: Typography, content: Any, index: Int) : this(index, typography, null, content)
    constructor(index: Int, insets: WindowInsets, current: State<*>) : this(index, null, insets, current)

    override fun invoke(composer: Composer, changed: Int) = composer.call {
        if (index == 8) {
            ProvideTextStyle(typography!!.bodyLarge, content as @Composable () -> Unit)
        } else {
            Box(Modifier.semantics { popup() }.windowInsetsPadding(insets!!)) {
                ((content as State<*>).value as @Composable () -> Unit)()
            }
        }
    }
}

/** The sheet's settle after a fling: it settles at the velocity, and reports a dismiss once hidden. */
class TripleLambda(private val scope: CoroutineScope, private val state: SheetState, private val onDismissRequest: () -> Unit, private val index: Int) : (Float) -> Unit {
    override fun invoke(velocity: Float) {
        scope.launch { state.settle(velocity) }.invokeOnCompletion {
            if (!state.isVisible) onDismissRequest()
        }
    }
}
