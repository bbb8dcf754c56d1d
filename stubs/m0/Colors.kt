// Stands for Compose graphics colours: z_2.d the Color factory, o_2 Color constants as packed
// values, E_2 SolidColor.
package m0

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor

object z_2 {
    fun d(argb: Long) = Color(argb)
}

object o_2 {
    val b = Color.Black.value.toLong()
    val c = Color.White.value.toLong()
    val e = Color.Red.value.toLong()
    val g = Color.Unspecified.value.toLong()
}

fun E_2(color: Long) = SolidColor(Color(color.toULong()))
