// The restart blocks of the ui kit's LazyContainer, and of ProvideContentColor (1) and DialogHost (2):
// each calls its function again with bit 0 of changed set.
package restart

import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ModalBottomSheetProperties
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.ui.Modifier
import app.ui.kit.ComposeComponents

class FadeRestarter(private val current: Any?, private val modifier: Modifier, private val content: Function3<*, *, *, *>, private val changed: Int, private val index: Int) :
    (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, force: Int) = ComposeComponents.LazyContainer(current, modifier, content, composer, changed or 1)
}

class ProviderRestarter(private val first: Any, private val second: Any, private val third: Any, private val content: ComposableLambda, private val changed: Int, private val index: Int) :
    (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, force: Int) = if (index == 1) {
        ComposeComponents.ProvideContentColor(first as ColorScheme, second as Shapes, third as Typography, content, composer, changed or 1)
    } else {
        ComposeComponents.DialogHost(first as ModalBottomSheetProperties, second as Function0<*>, third as WindowInsets, content, composer, changed or 1)
    }
}
