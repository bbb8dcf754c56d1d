/*
 * Replaces the active chat state for each operator received, joining storage host and avatar and
 * skipping whichever is null.
 */
package app.chat

import kotlinx.coroutines.channels.consumeEach
import model.ChatState
import util.joinPath

internal suspend fun ChatRepository.collectChatLoads() {
    connection.operatorChannel.consumeEach { operator ->
        activeChatState.value = ChatState(avatar = joinPath(listOfNotNull(settings.storageHost, operator.avatar)), name = operator.name)
    }
}
