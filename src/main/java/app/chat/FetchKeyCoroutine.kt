package app.chat

class FetchKeyCoroutine(private val repository: ChatRepository, private val clientKey:String?) {
    /**
     * A null clientKey falls back to the client id from settings.
     */
    suspend fun invoke(): Any? = repository.messages.fetch(clientKey ?: repository.settings.clientId())
}
