/*
 * Updates the stored message through the repository using a MessageUpdater.
 */
package app.chat

import com.pririnor.pririnor_sdk.datasource.database.models.MessageDb
import update.MessageUpdater

internal suspend fun ChatRepository.saveMessageTask(messageItem: MessageDb) {
    repository.updateMessage(messageItem, MessageUpdater(5))
}
