// The sheet window's disposable effect: show it with the layout direction, and on leave dispose
// its composition and remove it.
package effects

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.ui.unit.LayoutDirection
import app.ui.kit.SheetWindow

class DisposeLambda(private val index: Int, private val window: SheetWindow, private val direction: LayoutDirection) : (DisposableEffectScope) -> DisposableEffectResult {
    override fun invoke(scope: DisposableEffectScope): DisposableEffectResult {
        window.show()
        window.superSetLayoutDirection(direction)
        return scope.onDispose {
            window.disposeComposition()
            window.dismiss()
        }
    }
}
