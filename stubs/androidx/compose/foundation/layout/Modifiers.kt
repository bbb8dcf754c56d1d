// Stands for foundation-layout's modifiers under R8 names: b_2 padding, c_2 fillMaxWidth, size and
// width.
package androidx.compose.foundation.layout

import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object b_2 {
    fun g(modifier: Modifier, horizontal: Float, vertical: Float) = modifier.padding(horizontal.dp, vertical.dp)
    fun h(modifier: Modifier, horizontal: Float, vertical: Float, defaults: Int) =
        modifier.padding(horizontal = horizontal.dp, vertical = if (defaults and 2 != 0) 0.dp else vertical.dp)
}

object c_2 {
    val a = Modifier.fillMaxWidth()
    val b = Modifier.fillMaxSize()
    fun e(modifier: Modifier, size: Float) = modifier.size(size.dp)
    fun h(width: Float) = Modifier.width(width.dp)
}
