// Stands for Compose UI's Modifier.clip.
package shapes

import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Shape

object Clipping {
    fun clip(modifier: Modifier, shape: Shape) = modifier.clip(shape)
}
