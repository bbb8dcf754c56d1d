// The recompose scope's used flag and the restart block's setter, as the ui kit writes them.
package app.ui.kit

import androidx.compose.runtime.Composer
import androidx.compose.runtime.RecomposeScope
import androidx.compose.runtime.RecomposeScopeImpl
import androidx.compose.runtime.ScopeUpdateScope

/** Bit 0 is the scope's used flag, which reading recomposeScope sets. */
var RecomposeScope.flags: Int
    get() = if ((this as RecomposeScopeImpl).used) 1 else 0
    set(value) {
        (this as RecomposeScopeImpl).used = (value and 1) != 0
    }

/** The restart block is handed to updateScope; it is only ever written. */
var ScopeUpdateScope.updateBlock: (Composer, Int) -> Unit
    get() = throw UnsupportedOperationException()
    set(value) = updateScope(value)

