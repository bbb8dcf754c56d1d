// Stands for Compose animation: animateFloat is animateFloatAsState, TweenConfig a TweenSpec whose
// defaulted slots the mask marks.
package animation

import androidx.compose.animation.core.AnimationConstants
import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.TweenSpec
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.runtime.Composer
import runtime.call

object Animations {
    fun animateFloat(targetValue: Float, spec: AnimationSpec<Float>, composer: Composer) =
        composer.call { animateFloatAsState(targetValue, spec) }
}

/**
 * The delay is always 0, which is also tween's own default.
 */
fun TweenConfig(durationMillis: Int, easing: Easing?, defaults: Int) = TweenSpec<Float>(
    if ((defaults and 1) != 0) AnimationConstants.DefaultDurationMillis else durationMillis,
    0,
    if ((defaults and 4) != 0) FastOutSlowInEasing else easing!!
)
