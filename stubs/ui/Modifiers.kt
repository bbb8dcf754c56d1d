// Stands for Compose UI's Modifier (EmptyModifier.INSTANCE is the empty one) and Alignment.
package ui

import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

typealias UiModifier = Modifier
typealias EmptyModifier = Modifier

object Alignments {
    val topStart = Alignment.TopStart
    val center = Alignment.Center
}
