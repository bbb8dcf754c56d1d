// The retry icon's getter under an R8 holder's name.
package f5

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Refresh

object f {
    fun s() = Icons.Filled.Refresh
}
