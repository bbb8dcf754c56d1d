// Stands for Material3's LocalContentColor.
package content

import androidx.compose.material3.LocalContentColor

object ContentColor {
    val local = LocalContentColor
}
