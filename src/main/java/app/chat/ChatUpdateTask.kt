/*
 * Publishes the operator from fetched messages as the active chat state, then stores the messages
 * on an IO coroutine without waiting.
 */
package app.chat

import chat.network.models.MessagesDto
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import model.ChatState
import util.joinPath

internal suspend fun ChatRepository.updateChatOperator(chat: MessagesDto) {
    // A missing operator emits null, which clears the chat state.
    activeChatState.emit(chat.operator?.let { ChatState(avatar = joinPath(listOfNotNull(settings.storageHost, it.avatar)), name = it.name) })
    // Received messages are stored in the background.
    CoroutineScope(Dispatchers.IO).launch { writeMessages(chat) }
}
