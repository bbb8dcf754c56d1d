// Stands for the Compose runtime as the ui kit calls it: Effects the effect and provider composables
// in their compiled form, Slots.EMPTY Composer.Empty.
package runtime

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.CompositionScopedCoroutineScopeCanceller
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.ProvidedValue
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.SkippableUpdater
import androidx.compose.runtime.createCompositionCoroutineScope
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCompositionContext
import androidx.compose.runtime.rememberUpdatedState
import kotlinx.coroutines.CoroutineScope
import T.b_2
import T.call
import T.k
import kotlin.coroutines.EmptyCoroutineContext

typealias NodeUpdater = SkippableUpdater<*>
internal typealias ScopeHolder = CompositionScopedCoroutineScopeCanceller

object Slots {
    val EMPTY = k.a
}

@Suppress("UNCHECKED_CAST")
object Effects {
    fun provideValues(values: Array<out ProvidedValue<*>>, content: Any, composer: Composer, changed: Int) =
        composer.call { CompositionLocalProvider(*values, content = content as @Composable () -> Unit) }

    fun provideValue(value: ProvidedValue<*>, content: Any, composer: Composer, changed: Int) = b_2.a(value, content, composer, changed)

    fun <T> stateOf(value: T) = mutableStateOf(value)

    fun <T, V> update(composer: Composer, value: V, block: T.(V) -> Unit) = b_2.u(composer, value, block)

    fun sideEffect(effect: Function0<*>, composer: Composer) = composer.call { SideEffect { effect() } }

    fun createScope(composer: Composer) = createCompositionCoroutineScope(EmptyCoroutineContext, composer)

    fun launchedEffect(composer: Composer, key: Any?, block: Function2<*, *, *>) =
        composer.call { LaunchedEffect(key, block as suspend CoroutineScope.() -> Unit) }

    fun compositionContext(composer: Composer) = composer.call { rememberCompositionContext() }

    fun <T> updatedState(value: T, composer: Composer) = composer.call { rememberUpdatedState(value) }

    fun disposableEffect(key: Any?, effect: Function1<*, *>, composer: Composer) =
        composer.call { DisposableEffect(key, effect as DisposableEffectScope.() -> DisposableEffectResult) }
}
