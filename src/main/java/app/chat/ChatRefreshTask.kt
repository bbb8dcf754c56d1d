/*
 * Fetches a client's messages between optional instants; on success, updateChatOperator publishes
 * the operator and stores the messages.
 */
package app.chat

import kotlinx.datetime.Instant

internal suspend fun ChatRepository.refreshChat(
    clientId: String,
    offset: Instant?,
    limit: Instant?
) {
    executeSafely(
        request = { sendChatRequest(clientId, offset, limit) },
        onSuccess = { chat -> updateChatOperator(chat) }
    )
}
