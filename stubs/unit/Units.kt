// Stands for Compose's Density, LayoutDirection and Dp.
package unit

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection

typealias DensityInfo = Density
typealias Direction = LayoutDirection
typealias DpValue = Dp
