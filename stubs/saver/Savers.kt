// A class-init leftover of runtime-saveable's autoSaver holder.
package saver

import androidx.compose.runtime.saveable.autoSaver

object Savers {
    val auto = autoSaver<Any?>()
}
