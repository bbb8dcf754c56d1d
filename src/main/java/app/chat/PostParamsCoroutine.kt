package app.chat

import chat.network.ApiResult

class PostParamsCoroutine(private val repository: ChatRepository,
                          private val key: String,
                          private val params: Map<String, Any> ) {
    /**
     * Returns whatever the socket's post yields for this key and params.
     */
    suspend fun invoke(): ApiResult<Unit> = repository.connection.post(key, params )
}
