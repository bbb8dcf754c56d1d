/*
 * A block to launch in a coroutine scope. It resends the held message through the client and
 * finishes when resendMessage returns, passing on anything that call throws.
 */
package app.chat.tasks

import app.chat.ChatClient
import app.chat.types.ReadMessage
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/** Sends a message that was not delivered once more. */
class ChatDaoWrapper(
    private val client: ChatClient,
    private val message: ReadMessage,
    private val continuation: Continuation<Unit>?,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = client.resendMessage(message)
}
