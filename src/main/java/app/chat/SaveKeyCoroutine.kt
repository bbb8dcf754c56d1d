/*
 * Starts a chat with the given key and passes the response to ClientIdSaver as executeSafely's
 * onSuccess.
 */
package app.chat

class SaveKeyCoroutine(private val repository: ChatRepository) {
    suspend fun invoke(key: String) {
        repository.executeSafely(
            { FetchKeyCoroutine(repository, key).invoke() },
            onSuccess = { ClientIdSaver(repository).invoke(it) }
        )
    }
}
