// Stands for Compose UI names: p_2.a the Modifier, c_2 Alignment constants, a_2.d the modifier
// materialised on a composer.
package f0

import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.materialize

object p_2 {
    val a: Modifier = Modifier
}

object c_2 {
    val e = Alignment.Center
    val k = Alignment.CenterVertically
    val m = Alignment.Start
}

object a_2 {
    fun d(composer: Composer, modifier: Modifier) = composer.materialize(modifier)
}
