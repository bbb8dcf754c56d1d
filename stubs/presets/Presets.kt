// The constant text slot that the ui kit's one menu item call site passes; the site gives it no content.
package presets

import androidx.compose.runtime.Composer

object Presets {
    val defaultContent: Function2<Composer, Int, Unit> = { _, _ -> }
}
