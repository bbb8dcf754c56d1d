// Stands for foundation's modifiers under R8 names: a_2.a background, a_2.d clickable (its
// default mask 7 leaves enabled, label and role at their defaults), a_2.c clickable with its
// source, indication and role (mask 8: no label); c_2.a is LocalIndication.
package androidx.compose.foundation

import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.ui.semantics.Role

object a_2 {
    fun a(modifier: Modifier, color: Color, shape: Shape) = modifier.background(color, shape)
    fun d(modifier: Modifier, enabled: Boolean, label: String?, onClick: Function0<*>, defaults: Int) =
        modifier.clickable(enabled = defaults and 1 != 0 || enabled, onClickLabel = label) { onClick() }
    fun a(modifier: Modifier, color: Long, shape: Shape) = a(modifier, Color(color.toULong()), shape)
    fun c(modifier: Modifier, source: MutableInteractionSource, indication: Indication, enabled: Boolean, role: Role, onClick: () -> Unit, defaults: Int) =
        modifier.clickable(source, indication, enabled, null, role, onClick)
}

object c_2 {
    val a = LocalIndication
}
