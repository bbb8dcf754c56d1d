package app.chat

class SaveKeyCoroutine(private val repository: ChatRepository) {
    suspend fun invoke(key: String) {
        // ClientKeyResultHandler receives the result only when execute reports success.
        repository.execute(
            ClientKeyRequest(repository, key, null),
            onSuccess = ClientKeyResultHandler(repository, null)
        )
    }
}
