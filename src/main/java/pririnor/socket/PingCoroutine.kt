package pririnor.socket

import io.github.aakira.napier.Napier

import kotlinx.coroutines.delay

import messenger.model.SocketMessage
import messenger.model.SocketPayload
import messenger.model.SocketRequest
import messenger.serialization.JsonSerializer
import messenger.state.ConnectionState

/** Waits five seconds and then sends a ping over the open socket. */
suspend fun pingCoroutine(client: SocketClient) {
    // The state is checked after the wait, since the socket may have closed during it.
    delay(5000L)

    // If the socket is not connected, we do not need to ping it
    if (client.stateSource.value != ConnectionState.CONNECTED) return

    val pingMessage = SocketRequest<SocketPayload>(null, "ping")
    val pingMessageJson = JsonSerializer.json.encodeToString(
        SocketMessage.serializer(SocketPayload.serializer()),
        pingMessage,
    )

    // The connection must still be open to send the ping
    val connection = client.connection
    // The connection can drop after the first check; this exception ends the coroutine without
    // sending.
    if (connection.connectionState != ConnectionState.CONNECTED) {
        throw IllegalStateException("The connection is lost.")
    }

    Napier.d(pingMessageJson, tag = "Messenger: Socket SendMessage")
    // With no web socket, nothing is sent and no error is raised.
    connection.transport.webSocket?.send(pingMessageJson)
}
