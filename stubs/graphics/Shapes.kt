// Stands for Compose graphics: Drawing (RectangleShape, compositeOver on packed colours), Position
// (TransformOrigin), and ColorValue built from a packed Long.
package graphics

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.compositeOver

typealias Position = TransformOrigin

fun ColorValue(value: Long) = Color(value.toULong())

object Drawing {
    val rectangle = RectangleShape

    fun compositeOver(foreground: Long, background: Long) = ColorValue(foreground).compositeOver(ColorValue(background)).packed
}
