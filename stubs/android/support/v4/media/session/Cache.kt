// The back arrow's cached vector, a static field under an R8 holder's name.
package android.support.v4.media.session

import androidx.compose.ui.graphics.vector.ImageVector

object b_2 {
    @JvmField
    var a_3: ImageVector? = null
}
