// Stands for Compose UI's modifierMaterializerOf (a ComposableLambda over the node's updater).
package measure

import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.ui.Modifier

object Materializers {
    fun materializerOf(modifier: Modifier) = androidx.compose.ui.layout.materializerOf(modifier) as ComposableLambda
}
