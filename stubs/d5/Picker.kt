// The attachment picker's own helper under an R8 holder's name: j draws an option's label.
package d5

import T.call
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer

object a_2 {
    fun j(option: String, composer: Composer, changed: Int) = composer.call { Text(option) }
}
