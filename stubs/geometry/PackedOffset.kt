// Stands for Compose's Offset, built from and read as its packed Long.
package geometry

import androidx.compose.ui.geometry.Offset

typealias PackedOffset = Offset

val Offset.packed: Long get() = packedValue
