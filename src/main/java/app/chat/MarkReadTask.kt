/*
 * Logs, then runs one blocking Realm write with a MessageWriteTask for incoming items.
 */
package app.chat

import app.sync.MessageWriteTask
import io.github.aakira.napier.Napier
import model.ItemLocation

internal suspend fun ChatRepository.markIncomingRead() {
    Napier.i("Mark incoming messages as read", tag = "MessengerKit")
    repository.realm.writeBlocking(MessageWriteTask(5, repository, ItemLocation.IN))
}
