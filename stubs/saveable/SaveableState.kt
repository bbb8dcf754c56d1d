// Stands for runtime-saveable's rememberSaveable(inputs, saver, key = null, init).
package saveable

import androidx.compose.runtime.Composer
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.autoSaver
import androidx.compose.runtime.saveable.rememberSaveable
import runtime.call

object SaveableState {
    /**
     * The defaults mask is not read; only a null saver becomes autoSaver.
     */
    @Suppress("UNCHECKED_CAST")
    fun rememberSaveable(inputs: Array<Any?>, saver: Saver<*, *>?, init: Function0<*>, composer: Composer, changed: Int, defaults: Int): Any =
        composer.call { rememberSaveable(*inputs, saver = (saver ?: autoSaver<Any>()) as Saver<Any, Any>, init = init as () -> Any) }
}
