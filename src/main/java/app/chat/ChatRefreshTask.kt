package app.chat

internal suspend fun ChatRepository.refreshChat(
    clientId: String,
    offset: La.f?,
    limit: La.f?
) {
    // offset and limit become the from and to of sendChatRequest.
    executeDefault(
        request = { sendChatRequest(clientId, offset, limit) },
        onSuccess = { chat -> updateChatOperator(chat) }
    )
}
