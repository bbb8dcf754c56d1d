package app.chat

class ProcessRequestCoroutine(val repository: ChatRepository, val request: ChatRequest) {
    /**
     * Returns the result of messages.process unchanged.
     */
    suspend fun invoke(): Any? = repository.messages.process(request)
}
