/*
 * Sends a message through executeSafely, saving it via saveMessageTask on success and passing
 * errors to an ErrorHandler.
 */
package app.chat

import com.pririnor.pririnor_sdk.datasource.database.models.MessageDb

internal suspend fun ChatRepository.sendMessageTask(chatId: String, messageItem: MessageDb) {
    executeSafely(
        request = { insertMessage(chatId, messageItem) },
        onError = ErrorHandler(2, null),
        onSuccess = { saveMessageTask(messageItem) }
    )
}
