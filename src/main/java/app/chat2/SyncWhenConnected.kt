/*
 * Called by the chat screen's connection effect each time the state changes, so each move into
 * CONNECTED starts one sync.
 */
package app.chat2

import app.chat.ChatClient
import app.connection.ConnectionState

/**
 * Syncs chats only when connected at the moment of the call. Otherwise it returns without doing
 * anything.
 */
internal suspend fun syncWhenConnected(
    client: ChatClient,
    connectionState: androidx.compose.runtime.State<ConnectionState>,
) {
    if (connectionState.value == ConnectionState.CONNECTED) {
        client.syncChats()
    }
}
