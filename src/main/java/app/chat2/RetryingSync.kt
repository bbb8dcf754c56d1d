/*
 * Reconnects the client by disconnecting then connecting, swallowing each step's failure
 * separately.
 */
package app.chat2

import app.chat.ChatClient

internal suspend fun retryingSync(client: ChatClient) {
    runCatching {
        client.disconnect()
    }

    runCatching {
        client.connect(null)
    }
}
