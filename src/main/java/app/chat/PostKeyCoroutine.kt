/*
 * Posts the params under a key through the connection, wrapped in executeSafely.
 */
package app.chat

class PostKeyCoroutine(private val repository: ChatRepository, private val params: Map<String, Any> ) {
    suspend fun invoke(key: String) {
        repository.executeSafely({ PostParamsCoroutine(repository, key, params).invoke() })
    }
}
