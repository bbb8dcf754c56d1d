// Stands for the Compose runtime as compiled code calls it: call runs a composable block on a held
// Composer, Effects the effect and provider composables in their compiled form and Updater.set,
// Slots.EMPTY Composer.Empty.
package runtime

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidedValue
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.createCompositionCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCompositionContext
import androidx.compose.runtime.rememberUpdatedState
import kotlinx.coroutines.CoroutineScope
import androidx.compose.runtime.Updater
import kotlin.coroutines.EmptyCoroutineContext

/** Runs a composable block on the composer that a hand-written caller holds. */
@Suppress("UNCHECKED_CAST")
fun <R> Composer.call(changed: Int = 0, content: @Composable () -> R): R = (content as (Composer, Int) -> R)(this, changed)

object Slots {
    val EMPTY = Composer.Empty
}

@Suppress("UNCHECKED_CAST")
object Effects {
    /**
     * The changed mask is not passed on here or in provideValue; call hands the block 0 instead.
     */
    fun provideValues(values: Array<out ProvidedValue<*>>, content: Any, composer: Composer, changed: Int) =
        composer.call { CompositionLocalProvider(*values, content = content as @Composable () -> Unit) }

    fun provideValue(value: ProvidedValue<*>, content: Any, composer: Composer, changed: Int) =
        composer.call { CompositionLocalProvider(value, content as @Composable () -> Unit) }

    fun <T> stateOf(value: T) = mutableStateOf(value)

    fun <T, V> update(composer: Composer, value: V, block: T.(V) -> Unit) = Updater<T>(composer).set(value, block)

    fun sideEffect(effect: Function0<*>, composer: Composer) = composer.call { SideEffect { effect() } }

    /**
     * Makes a new scope on each call: unlike rememberCoroutineScope, nothing here remembers it or
     * cancels it when the composition leaves.
     */
    fun createScope(composer: Composer) = createCompositionCoroutineScope(EmptyCoroutineContext, composer)

    fun launchedEffect(composer: Composer, key: Any?, block: Function2<*, *, *>) =
        composer.call { LaunchedEffect(key, block as suspend CoroutineScope.() -> Unit) }

    fun compositionContext(composer: Composer) = composer.call { rememberCompositionContext() }

    fun <T> updatedState(value: T, composer: Composer) = composer.call { rememberUpdatedState(value) }

    fun disposableEffect(key: Any?, effect: Function1<*, *>, composer: Composer) =
        composer.call { DisposableEffect(key, effect as DisposableEffectScope.() -> DisposableEffectResult) }
}
