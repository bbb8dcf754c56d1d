package app.chat

class PostParamsCoroutine(private val repository: ChatRepository,
                          private val key: String,
                          private val params: Map<String, Any> ) {
    /**
     * Returns whatever socket.post yields for this key and params.
     */
    suspend fun invoke(): Any? = repository.socket.post(key, params )
}
