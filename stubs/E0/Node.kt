// Stands for ComposeUiNode.Companion: the node constructor and its setters.
package E0

import androidx.compose.ui.node.ComposeUiNode

internal object i_2 {
    val b = ComposeUiNode.Constructor
    val g = ComposeUiNode.SetMeasurePolicy
    val f = ComposeUiNode.SetResolvedCompositionLocals
    val j = ComposeUiNode.SetCompositeKeyHash
    val d = ComposeUiNode.SetModifier
}
