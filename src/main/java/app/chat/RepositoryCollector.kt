/*
 * Feeds client flows into the client's own state and REST calls. One class serves two flows, told
 * apart by kind, and any other kind ignores every value.
 */
package app.chat

import app.connection.ConnectionState
import app.flow.dispatch.SwitchingEmitter
import kotlinx.coroutines.flow.FlowCollector
import model.DownloadItem
import app.network.resources.MessagesRequest

/**
 * Collects for the client: kind 0 takes the stored messages and publishes them as the chat list;
 * kind 1 takes the connection state and, once connected, starts the chat over REST (saving the key
 * and the custom fields) and loads the history with its operator.
 */
class RepositoryCollector(private val owner: ChatRepository, private val kind: Int) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        if (kind == 0) {
            // Stored values pass through SwitchingEmitter first. Its output is cast to a list of
            // DownloadItem and becomes the chat list state.
            SwitchingEmitter(7, FlowCollector<Any?> { owner.chatListState.value = it as List<DownloadItem> }, owner.database)
                .emit(value)
        }
        // Every other connection state is ignored. A null socket key ends the handling before
        // anything is saved or requested.
        if (kind == 1 && value == ConnectionState.CONNECTED) {
            // The socket's own key: on a first connect the socket opens before connect() stores it.
            val key = owner.connection.token ?: return
            // The key is saved before the history request is issued with that same key.
            SaveKeyCoroutine(owner).invoke(key)
            ProcessRequestCoroutine(owner, MessagesRequest(key, owner.settings.authToken, null, null)).invoke()
        }
    }
}
