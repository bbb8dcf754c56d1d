// Stands for ComposeUiNode's constructor and setters.
package node

import androidx.compose.ui.node.ComposeUiNode

internal object NodeOps {
    val create = ComposeUiNode.Constructor
    val setMeasureRule = ComposeUiNode.SetMeasurePolicy
    val setLocals = ComposeUiNode.SetResolvedCompositionLocals
    val setKeyHash = ComposeUiNode.SetCompositeKeyHash
}
