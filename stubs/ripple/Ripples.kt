// The Android ripple of Compose material-ripple, whose host pool and state layer are private
// there: the smallest own versions the ripple collector needs. HostView is the library's
// RippleHostView, with addRipple taking packed values and reset() as disposeRipple().
package ripple

import android.content.Context
import android.view.ViewGroup
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.TweenSpec
import androidx.compose.foundation.interaction.Interaction
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.material.ripple.RippleAlpha
import androidx.compose.material.ripple.RippleHostView
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import kotlinx.coroutines.CoroutineScope

internal typealias HostView = RippleHostView

internal fun RippleHostView.addRipple(
    press: PressInteraction.Press, bounded: Boolean, size: Long, radius: Int, color: Long, alpha: Float,
    onInvalidate: () -> Unit,
) = addRipple(press, bounded, Size(size), radius, Color(color.toULong()), alpha, onInvalidate)

internal fun RippleHostView.reset() = disposeRipple()

/** A value read and written through calls. */
class Slot<T>(private var value: T) {
    fun getValue(): T = value

    fun setValue(value: T) {
        this.value = value
    }
}

/** Which host serves which ripple, both ways. */
internal class HostMap {
    val byIndication = HashMap<RippleIndication, HostView>()
    val byHost = HashMap<HostView, RippleIndication>()
}

/** The view that holds a parent's ripple hosts, handed out in turn up to [maxHosts]. */
internal class HostContainer(context: Context) : ViewGroup(context) {
    val maxHosts = 5
    val hosts = ArrayList<HostView>()
    val spareHosts = ArrayList<HostView>()
    val hostMap = HostMap()
    var nextIndex = 0

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) = Unit
}

/** The hover, focus and drag layer under a ripple. */
internal class StateLayer(val alphaProvider: () -> RippleAlpha) {
    val interactions = ArrayList<Interaction>()
    var current: Interaction? = null
    val alpha = Animatable(0f)
}

/** One ripple of a component: its look and where it is drawn. */
internal class RippleIndication(
    val parentView: ViewGroup,
    val bounded: Boolean,
    val size: Long,
    val radius: Int,
    val colorState: Slot<Color>,
    val alphaState: Slot<RippleAlpha>,
    val onInvalidate: () -> Unit,
) {
    var container: HostContainer? = null
    val hostState = Slot<HostView?>(null)
    val stateLayer = StateLayer { alphaState.getValue() }
}

object RippleSpecs {
    val defaultTween: AnimationSpec<Float> = TweenSpec(15, 0, LinearEasing)
}

internal class FadeInTask(
    private val layer: StateLayer, private val to: Float, private val spec: AnimationSpec<Float>, private val continuation: Any?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        layer.alpha.animateTo(to, spec)
    }
}

internal class FadeOutTask(
    private val layer: StateLayer, private val spec: AnimationSpec<Float>, private val continuation: Any?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        layer.alpha.animateTo(0f, spec)
    }
}
