/*
 * Copies each flag from the connection's flag channel into the active chat state.
 */
package app.chat

import kotlinx.coroutines.channels.consumeEach
import model.ChatState

internal suspend fun ChatRepository.collectChatFlags() {
    connection.flagChannel.consumeEach { chatFlag ->
        val chatState = activeChatState.value
        // Flags that arrive while no chat state exists are dropped.
        if (chatState != null) {
            activeChatState.value = ChatState(chatState.name, chatState.avatar, chatFlag.value)
        }
    }
}
