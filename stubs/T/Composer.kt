// Stands for Compose's Composer (o_2) and its members as R8 left them; k.a is Composer.Empty,
// b_2 the runtime statics (Updater.set, CompositionLocalProvider, snapshotFlow). T0_2 is a State.
package T

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.CompositionLocal
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidedValue
import androidx.compose.runtime.State
import androidx.compose.runtime.Updater

typealias o_2 = Composer
typealias T0_2 = State<*>

fun Composer.x() = skipping
fun Composer.N() = skipToGroupEnd()
val Composer.P get() = compoundKeyHash
fun Composer.m() = currentCompositionLocalMap
fun Composer.W() = startReusableNode()
val Composer.O get() = inserting
fun <T> Composer.l(factory: () -> T) = createNode(factory)
fun Composer.g0() = useNode()
fun Composer.H() = rememberedValue()
fun Composer.p(isNode: Boolean) = if (isNode) endNode() else endReplaceGroup()
fun Composer.S(key: Int) = startReplaceGroup(key)
fun Composer.g(value: Any?) = changed(value)
fun Composer.d0(value: Any?) = updateRememberedValue(value)
fun <T> Composer.k(local: CompositionLocal<T>) = consume(local)

/** Runs a composable block on the composer that a hand-written caller holds. */
@Suppress("UNCHECKED_CAST")
fun <R> Composer.call(changed: Int = 0, content: @Composable () -> R): R = (content as (Composer, Int) -> R)(this, changed)

object k {
    val a = Composer.Empty
}

object b_2 {
    fun <T, V> u(composer: Composer, value: V, block: T.(V) -> Unit) = Updater<T>(composer).set(value, block)

    @Suppress("UNCHECKED_CAST")
    fun a(value: ProvidedValue<*>, content: Any, composer: Composer, changed: Int) =
        composer.call { CompositionLocalProvider(value, content as @Composable () -> Unit) }

    fun <T> v(block: () -> T) = androidx.compose.runtime.snapshotFlow(block)
}
