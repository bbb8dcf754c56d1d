// Stands for Compose foundation's interactions; start, gained are the renamed links of an end to its start.
package interaction

import androidx.compose.foundation.interaction.DragInteraction
import androidx.compose.foundation.interaction.FocusInteraction
import androidx.compose.foundation.interaction.HoverInteraction
import androidx.compose.foundation.interaction.Interaction
import androidx.compose.foundation.interaction.PressInteraction

typealias UiInteraction = Interaction
typealias DragStart = DragInteraction.Start
typealias DragEnd = DragInteraction.Stop
typealias DragCanceled = DragInteraction.Cancel
typealias FocusGained = FocusInteraction.Focus
typealias FocusLost = FocusInteraction.Unfocus
typealias HoverStart = HoverInteraction.Enter
typealias HoverEnd = HoverInteraction.Exit
typealias PressStart = PressInteraction.Press
typealias PressEnd = PressInteraction.Release
typealias PressCanceled = PressInteraction.Cancel

val HoverInteraction.Exit.start: HoverInteraction.Enter get() = enter
val FocusInteraction.Unfocus.gained: FocusInteraction.Focus get() = focus
