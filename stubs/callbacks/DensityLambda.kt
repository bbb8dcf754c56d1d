// The sheet's density side effect. This Material3's SheetState takes its density when it is built,
// so the effect has nothing left to hand on.
package callbacks

import androidx.compose.material3.SheetState
import androidx.compose.ui.unit.Density

/**
 * Invoking it does nothing, and index, state and density go unused.
 */
class DensityLambda(private val index: Int, private val state: SheetState, private val density: Density) : () -> Unit {
    override fun invoke() = Unit
}
