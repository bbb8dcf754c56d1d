// Stands for foundation's modifiers under R8 names: a_2.a background, a_2.d clickable (its
// default mask 7 leaves enabled, label and role at their defaults).
package androidx.compose.foundation

import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape

object a_2 {
    fun a(modifier: Modifier, color: Color, shape: Shape) = modifier.background(color, shape)
    fun d(modifier: Modifier, enabled: Boolean, label: String?, onClick: Function0<*>, defaults: Int) =
        modifier.clickable(enabled = defaults and 1 != 0 || enabled, onClickLabel = label) { onClick() }
}
