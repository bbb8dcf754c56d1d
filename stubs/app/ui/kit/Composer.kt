// The Composer's members under the names the ui kit calls them by.
package app.ui.kit

import androidx.compose.runtime.Composer
import androidx.compose.runtime.RecomposeScope
import androidx.compose.runtime.RecomposeScopeImpl
import androidx.compose.runtime.ScopeUpdateScope
import androidx.compose.ui.graphics.Color

fun Composer.beginRestartGroup(key: Int) = startRestartGroup(key)
fun Composer.changedBoolean(value: Boolean) = changed(value)
fun Composer.changedLong(value: Long) = changed(value)
fun Composer.changedLong(value: Color) = changed(value.value)
fun Composer.isSkipping() = skipping
fun Composer.beginDefaults() = startDefaults()
fun Composer.isDefaultsInvalid() = defaultsInvalid
fun Composer.beginGroup(key: Int) = startReplaceableGroup(key)
fun Composer.end(isNode: Boolean) = if (isNode) endNode() else endReplaceableGroup()
fun Composer.beginKeyedGroup(objectKey: Any?, key: Int, dataKey: Any?, kind: Int) = startMovableGroup(key, dataKey)
val Composer.compositeKeyHash get() = compoundKeyHash
fun Composer.currentLocalMap() = currentCompositionLocalMap
fun Composer.beginReusableNode() = startReusableNode()
fun Composer.currentRecomposeScope() = recomposeScope

/** Bit 0 is the scope's used flag, which currentRecomposeScope sets. */
var RecomposeScope.flags: Int
    get() = if ((this as RecomposeScopeImpl).used) 1 else 0
    set(value) {
        (this as RecomposeScopeImpl).used = (value and 1) != 0
    }

/** The restart block is handed to updateScope; it is only ever written. */
var ScopeUpdateScope.updateBlock: (Composer, Int) -> Unit
    get() = throw UnsupportedOperationException()
    set(value) = updateScope(value)

