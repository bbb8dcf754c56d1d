// Stands for Compose foundation-layout names: j_2 Arrangement constants, c0_2/w_2 the Row and
// Column measure policies, o_2.d the Box policy, c_2.b Spacer, z_2 ColumnScope.
package C

import T.call
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.columnMeasurePolicy
import androidx.compose.foundation.layout.maybeCachedBoxMeasurePolicy
import androidx.compose.foundation.layout.rowMeasurePolicy
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

typealias z_2 = ColumnScope

object j_2 {
    val a = Arrangement.Start
    val c = Arrangement.Top
}

object c0_2 {
    fun a(arrangement: Arrangement.Horizontal, alignment: Alignment.Vertical, composer: Composer, changed: Int) =
        composer.call(changed) { rowMeasurePolicy(arrangement, alignment) }
}

object w_2 {
    fun a(arrangement: Arrangement.Vertical, alignment: Alignment.Horizontal, composer: Composer, changed: Int) =
        composer.call(changed) { columnMeasurePolicy(arrangement, alignment) }
}

object o_2 {
    fun d(alignment: Alignment, propagateMinConstraints: Boolean) = maybeCachedBoxMeasurePolicy(alignment, propagateMinConstraints)
}

object c_2 {
    fun b(composer: Composer, modifier: Modifier) = composer.call { Spacer(modifier) }
}
