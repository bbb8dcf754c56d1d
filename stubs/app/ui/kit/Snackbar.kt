// The snackbar host's parts that Material3 keeps to itself: the fade state, one item, its fade in
// and out, and the timeout that dismisses the current snackbar.
package app.ui.kit

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.SnackbarDuration
import androidx.compose.runtime.Composer
import androidx.compose.runtime.RecomposeScope
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.AccessibilityManager
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.dismiss
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import runtime.call

/**
 * Fades and scales snackbars in and out, drops faded ones from the list and times out the current
 * one, as Material3's host does.
 */
class FadeState {
    var currentKey: Any? = null
    var items: MutableList<Any?> = ArrayList()
    var scope: RecomposeScope? = null
}

class FadeItem(val key: Any?, val transition: ComposableLambda)

/** One snackbar: fades and scales in while it is current, out when not, then leaves the list. */
fun SnackbarItem(key: Any?, visible: Boolean, state: FadeState, children: Any, composer: Composer) = composer.call {
    /**
     * Fade-in starts at once here, while Material3 holds it back by the 75 ms fade-out whenever
     * another snackbar is still leaving.
     */
    val alpha = animateFloatAsState(if (visible) 1f else 0f, tween(if (visible) 150 else 75), label = "alpha") {
        if (!visible) {
            state.items.removeAll { (it as FadeItem).key == key }
            state.scope?.invalidate()
        }
    }
    val scale = animateFloatAsState(if (visible) 1f else 0.8f, tween(if (visible) 150 else 75), label = "scale")
    Box(
        Modifier.graphicsLayer(scaleX = scale.value, scaleY = scale.value, alpha = alpha.value).semantics {
            liveRegion = LiveRegionMode.Polite
            dismiss {
                (key as SnackbarData).dismiss()
                true
            }
        },
    ) { children.composable()() }
}

/** Dismisses the current snackbar once its duration, as accessibility recommends it, has passed. */
class AccessibilityEffect(private val accessibility: AccessibilityManager?, private val data: SnackbarData?, continuation: Any?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        if (data == null) return
        val original = when (data.visuals.duration) {
            SnackbarDuration.Short -> 4000L
            SnackbarDuration.Long -> 10000L
            SnackbarDuration.Indefinite -> Long.MAX_VALUE
        }
        val hasAction = data.visuals.actionLabel != null
        delay(accessibility?.calculateRecommendedTimeoutMillis(original, containsIcons = true, containsText = true, containsControls = hasAction) ?: original)
        data.dismiss()
    }
}
