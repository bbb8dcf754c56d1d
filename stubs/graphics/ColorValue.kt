// Stands for Compose's Color, read as its packed Long.
package graphics

import androidx.compose.ui.graphics.Color

typealias ColorValue = Color

val Color.packed: Long get() = value.toLong()
