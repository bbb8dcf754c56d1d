// Stands for Compose animation: an Offset Animatable, a tween by duration and easing, and the easing.
package motion

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector2D
import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.TweenSpec
import androidx.compose.ui.geometry.Offset

typealias OffsetAnimator = Animatable<Offset, AnimationVector2D>

fun Animatable<Offset, AnimationVector2D>.currentValue(): Offset = value

object Easings {
    val baseEasing: Easing = FastOutSlowInEasing
}

/** A tween of [duration] ms with [easing]; [defaults] marks the delay as left at 0. */
fun TweenAnimation(duration: Int, easing: Easing, defaults: Int): TweenSpec<Float> = TweenSpec(duration, 0, easing)
