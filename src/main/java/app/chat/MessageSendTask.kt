package app.chat

import com.pririnor.pririnor_sdk.datasource.database.models.MessageDb

private suspend fun ChatRepository.sendMessageTask(chatId: String, messageItem: MessageDb) {
    // saveMessageTask is wired as onSuccess; failures go to ErrorHandler instead.
    executeDefault(
        request = { insertMessage(chatId, messageItem) },
        onError = ErrorHandler(2, null),
        onSuccess = { saveMessageTask(messageItem) }
    )
}
