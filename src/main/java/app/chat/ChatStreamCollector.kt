/*
 * Collects the repository's messages flow with a RepositoryCollector bound to this repository.
 */
package app.chat

internal suspend fun ChatRepository.collectChatStream() {
    repository.messagesFlow.collect(RepositoryCollector(this, 0))
}
