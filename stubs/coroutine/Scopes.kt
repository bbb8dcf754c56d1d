// Stands for kotlinx.coroutines' coroutineScope.
package coroutine

import kotlinx.coroutines.CoroutineScope

object Scopes {
    suspend fun <R> coroutineScope(block: suspend CoroutineScope.() -> R) = kotlinx.coroutines.coroutineScope(block)
}
