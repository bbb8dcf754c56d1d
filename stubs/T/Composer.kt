// Compose runtime names as R8 left them: call runs a composable block on a held Composer, k.a is
// Composer.Empty, b_2 the runtime statics (Updater.set, CompositionLocalProvider).
package T

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.ProvidedValue
import androidx.compose.runtime.Updater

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
}
