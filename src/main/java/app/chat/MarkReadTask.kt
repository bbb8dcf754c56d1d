package app.chat

import app.sync.MessageWriteTask
import logging.log
import model.ItemLocation

internal suspend fun ChatRepository.markIncomingRead() {
    // Logged before the write, so the entry appears even if the write throws.
    log("Mark incoming messages as read", "MessengerKit")
    httpClient.realm.writeBlocking(MessageWriteTask(5, httpClient, ItemLocation.IN))
}
