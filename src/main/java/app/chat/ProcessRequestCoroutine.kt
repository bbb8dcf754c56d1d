package app.chat

import kotlinx.datetime.Instant
import app.network.resources.MessagesRequest

class ProcessRequestCoroutine(val repository: ChatRepository, val request: MessagesRequest) {
    /**
     * Loads the request's date window over REST and stores it, with the operator header.
     */
    suspend fun invoke(): Any? = repository.refreshChat(
        request.clientId,
        request.lastMessageDate?.let { Instant.fromEpochSeconds(it) },
        request.firstMessageDate?.let { Instant.fromEpochSeconds(it) },
    )
}
