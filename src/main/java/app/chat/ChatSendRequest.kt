/*
 * Delegates message fetching for a chat and its optional time bounds to the repository.
 */
package app.chat

import kotlinx.datetime.Instant

internal suspend fun ChatRepository.sendChatRequest(chatId: String, from: Instant?, to: Instant?) =
    repository.fetchMessages(chatId, from, to)
