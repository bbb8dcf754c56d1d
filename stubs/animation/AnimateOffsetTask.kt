// The launch block of Compose foundation's animated magnifier position (private there): animate to
// the packed target offset.
package animation

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector2D
import androidx.compose.ui.geometry.Offset
import kotlinx.coroutines.CoroutineScope

class AnimateOffsetTask(
    private val animator: Animatable<Offset, AnimationVector2D>,
    private val target: Long,
    private val continuation: Any?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Animates once, with the default spring; Compose's block follows each new target with its
        // magnifier spring instead.
        animator.animateTo(Offset(target))
    }
}
