/*
 * Selects the client's first chat, passing force on, only when the state is CONNECTED; otherwise
 * it does nothing.
 */
package app.chat2

import app.chat.ChatClient
import app.connection.ConnectionState

internal suspend fun connectedSync(
    client: ChatClient,
    force: Boolean,
    connectionState: androidx.compose.runtime.State<ConnectionState>,
) {
    if (connectionState.value == ConnectionState.CONNECTED) {
        client.selectFirstChat(force, false)
    }
}
