// Stands for Compose foundation's MutableInteractionSource and its factory.
package interaction

import androidx.compose.foundation.interaction.MutableInteractionSource

typealias InteractionSourceImpl = MutableInteractionSource

fun InteractionSourceImpl(): MutableInteractionSource = MutableInteractionSource()
