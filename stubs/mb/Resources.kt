// Stands for Compose's painterResource.
package mb

import T.call
import androidx.compose.runtime.Composer
import androidx.compose.ui.res.painterResource

object l_2 {
    fun l0(id: Int, composer: Composer) = composer.call { painterResource(id) }
}
