package app.chat

/**
 * from and to are passed through unchanged, and either may be null.
 */
internal suspend fun ChatRepository.sendChatRequest(chatId: String, from: La.f?, to: La.f?) =
    httpClient.fetchMessages(chatId, from, to)
