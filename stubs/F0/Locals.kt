// Stands for Compose UI's LocalDensity (B0_2.h); a(value) is provides.
package F0

import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.ui.platform.LocalDensity

object B0_2 {
    val h = LocalDensity
}

fun <T> ProvidableCompositionLocal<T>.a(value: T) = provides(value)
