// Stands for Compose's ComposableLambda: rememberBlock is composableLambda (tracked),
// ComposableBlock(body, key, tracked) composableLambdaInstance; both as b0 already has them.
package blocks

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambda
import b0.p_2
import b0.q_2

typealias ComposableBlock = ComposableLambda

fun ComposableBlock(block: Any, key: Int, tracked: Boolean): ComposableLambda = p_2(block, key, tracked)

object Blocks {
    fun rememberBlock(composer: Composer, key: Int, block: Any): ComposableLambda = q_2.e(key, block, composer)
}
