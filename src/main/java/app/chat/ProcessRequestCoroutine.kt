package app.chat

import kotlinx.datetime.Instant

class ProcessRequestCoroutine(val repository: ChatRepository, val request: ChatRequest) {
    /**
     * Loads the request's date window over REST and stores it, with the operator header.
     */
    suspend fun invoke(): Any? = repository.refreshChat(
        request.clientId,
        request.lastMessageDate?.let { Instant.fromEpochSeconds(it) },
        request.firstMessageDate?.let { Instant.fromEpochSeconds(it) },
    )
}
