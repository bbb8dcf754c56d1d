// Stands for Compose's ComposableLambda: p_2(block, key, tracked) is composableLambdaInstance,
// q_2.e(key, block, composer) the remembered one.
package b0

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.runtime.internal.composableLambdaInstance

typealias p_2 = ComposableLambda

fun p_2(block: Any, key: Int, tracked: Boolean): ComposableLambda = composableLambdaInstance(key, tracked, block)

object q_2 {
    fun e(key: Int, block: Any, composer: Composer): ComposableLambda = composableLambda(composer, key, true, block)
}
