// ErrorMessageHolder's restart block: calls it again with bit 0 of changed set.
package measure

import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import app.ui.kit.ComposeComponents

class ScopeLambda(private val hostState: SnackbarHostState, private val modifier: Modifier, private val message: Function3<*, *, *, *>, private val changed: Int, private val index: Int) :
    (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, force: Int) = ComposeComponents.ErrorMessageHolder(hostState, modifier, message, composer, changed or 1)
}
