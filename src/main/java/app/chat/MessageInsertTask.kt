/*
 * Hands a message for a chat to the repository's sendMessage call.
 */
package app.chat

import com.pririnor.pririnor_sdk.datasource.database.models.MessageDb

internal suspend fun ChatRepository.insertMessage(chatId: String, messageItem: MessageDb) =
    repository.sendMessage(chatId, messageItem)
