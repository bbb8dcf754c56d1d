// Stands for Compose UI's Popup and PopupProperties (mask first).
package popup

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupPositionProvider
import androidx.compose.ui.window.PopupProperties
import runtime.call

typealias PopupOptions = PopupProperties

fun PopupOptions(defaults: Int, focusable: Boolean, dismissOnBackPress: Boolean) =
    if ((defaults and 4) != 0) PopupProperties(focusable = focusable) else PopupProperties(focusable, dismissOnBackPress)

object Popups {
    // The changed and defaults masks are not passed on to Popup.
    @Suppress("UNCHECKED_CAST")
    fun show(provider: PopupPositionProvider, onDismissRequest: () -> Unit, properties: PopupProperties, content: Any, composer: Composer, changed: Int, defaults: Int) =
        composer.call { Popup(provider, onDismissRequest, properties, content as @Composable () -> Unit) }
}
