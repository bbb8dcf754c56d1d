/*
 * Writes the fetched messages to the repository's Realm in one blocking write.
 */
package app.chat

import app.sync.MessageWriteTask
import chat.network.models.MessagesDto

internal suspend fun ChatRepository.writeMessages(messageList: MessagesDto){
    repository.realm.writeBlocking(MessageWriteTask(4, messageList.messages, repository))
}
