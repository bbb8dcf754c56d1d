/*
 * Suspending private extension that forwards the chat id to repository.startChat.
 */
package app.chat

private suspend fun ChatRepository.deleteChat(chatId: String) =
    repository.startChat(chatId)
