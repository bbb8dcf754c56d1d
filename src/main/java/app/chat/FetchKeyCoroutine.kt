/*
 * Starts a chat with the given key, or with the stored client token when the key is null; that
 * token must be non-null.
 */
package app.chat

import chat.network.ApiResult
import chat.network.models.StartResponseDto

class FetchKeyCoroutine(private val repository: ChatRepository, private val clientKey:String?) {
    suspend fun invoke(): ApiResult<StartResponseDto> = repository.database.startChat(clientKey ?: repository.storage.clientToken!!)
}
