// Stands for the ripple as the ui kit asks for it: Ripples.rememberRipple is Material3's ripple()
// (the mask marks bounded, radius and colour defaulted), RippleLocals.theme LocalRippleTheme.
package ripple

import androidx.compose.foundation.Indication
import androidx.compose.material.ripple.LocalRippleTheme
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

object Ripples {
    /**
     * ripple() takes no composer, so nothing is remembered. No colour is passed, so the colour
     * always stays unspecified.
     */
    fun rememberRipple(bounded: Boolean, radius: Float, composer: Composer, changed: Int, defaults: Int): Indication =
        ripple((defaults and 1) != 0 || bounded, if ((defaults and 2) != 0) Dp.Unspecified else radius.dp)
}

@Suppress("DEPRECATION_ERROR", "DEPRECATION")
object RippleLocals {
    val theme = LocalRippleTheme
}
