// Stands for Compose's stringResource.
package w0

import T.call
import androidx.compose.runtime.Composer
import androidx.compose.ui.res.stringResource

object c_2 {
    fun n0(id: Int, composer: Composer) = composer.call { stringResource(id) }
}
