package app.chat

import app.connection.ConnectionState
import kotlinx.coroutines.flow.FlowCollector

/**
 * Collects for the client: kind 1 takes the connection state and, once connected, starts the chat
 * over REST (saving the key and the custom fields) and loads the history with its operator.
 */
class RepositoryCollector(private val owner: ChatRepository, private val kind: Int) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (kind == 1 && value == ConnectionState.CONNECTED) {
            val key = owner.storage.clientToken ?: return
            SaveKeyCoroutine(owner).invoke(key)
            owner.refreshChat(key, null, null)
        }
    }
}
