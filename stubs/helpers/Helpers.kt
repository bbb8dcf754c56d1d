// The compiler's lambdas for the ui kit's snackbar items and scrim, and BackgroundBox's restarter.
package helpers

import androidx.compose.runtime.Composer
import graphics.ColorValue
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.TextStyle
import app.ui.kit.ComposeComponents
import app.ui.kit.FadeState
import app.ui.kit.SnackbarItem

/** One snackbar item's fade: visible while its key is the current one, removed once faded out. */
class FadeListLambda(private val index: Int, private val key: Any?, private val current: Any?, private val state: FadeState) :
    Function3<Any?, Composer, Int, Unit> {
    override fun invoke(children: Any?, composer: Composer, changed: Int) = SnackbarItem(key, key == current, state, children!!, composer)
}

/** Draws the scrim colour at the animated alpha. */
class ScrimDrawLambda(private val color: Long, private val alpha: State<Float>) : (DrawScope) -> Unit {
    override fun invoke(scope: DrawScope) = scope.drawRect(ColorValue(color), alpha = alpha.value.coerceIn(0f, 1f))
}

class TextStyleRestarter(
    private val contentColor: Long, private val textStyle: TextStyle, private val content: Function2<*, *, *>, private val changed: Int, private val index: Int,
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, force: Int) = ComposeComponents.BackgroundBox(contentColor, textStyle, content, composer, changed or 1)
}
