// Stands for Compose's ComposableLambda: rememberBlock is composableLambda (tracked),
// ComposableBlock(body, key, tracked) composableLambdaInstance.
package blocks

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.runtime.internal.composableLambdaInstance

typealias ComposableBlock = ComposableLambda

fun ComposableBlock(block: Any, key: Int, tracked: Boolean): ComposableLambda = composableLambdaInstance(key, tracked, block)

object Blocks {
    fun rememberBlock(composer: Composer, key: Int, block: Any): ComposableLambda = composableLambda(composer, key, true, block)
}
