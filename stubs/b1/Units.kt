// Stands for Compose's unit types: c_2 Density (a() its density), d_2 the Density factory, j_2 a
// DpOffset (a its packed value).
package b1

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.DpOffset

typealias c_2 = Density
typealias j_2 = DpOffset

fun Density.a() = density
fun d_2(density: Float, fontScale: Float) = Density(density, fontScale)
val DpOffset.a get() = packedValue
