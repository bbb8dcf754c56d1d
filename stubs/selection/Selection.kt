// Stands for Compose foundation's TextSelectionColors and its local.
package selection

import androidx.compose.foundation.text.selection.LocalTextSelectionColors
import androidx.compose.foundation.text.selection.TextSelectionColors

typealias SelectionColors = TextSelectionColors

object SelectionLocals {
    val colors = LocalTextSelectionColors
}
