/*
 * Routes socket callbacks into SocketClient state, where each instance handles one event kind
 * fixed at construction. A new connection state is published and can trigger a reconnect and, once
 * connected, a ping. Incoming text is decoded as JSON, and its payload is emitted on the client's
 * scope into the flow that matches its type. A pong starts the next ping, so pings keep repeating
 * while pongs arrive. Job-completion kinds clear the matching job holder.
 */
package pririnor.socket

import io.github.aakira.napier.LogLevel
import io.github.aakira.napier.Napier

import kotlinx.coroutines.launch

import messenger.model.DialogPayload
import messenger.model.MessagePayload
import messenger.model.OperatorPayload
import messenger.model.ServiceMessage
import messenger.model.SocketMessage
import messenger.model.SocketPayload
import messenger.model.SocketRequest
import messenger.model.StatusPayload
import messenger.serialization.JsonSerializer
import messenger.state.ConnectionState

/**
 * Callbacks of [SocketClient]. [kind] selects what is handled: a new connection state (0),
 * an incoming text (1), a socket error (2), the end of the reconnection job (3)
 * or the end of the ping job (any other value).
 */
class SocketEventHandler(
    val client: SocketClient,
    val kind: Int,
) : (Any?) -> Unit {

    override fun invoke(value: Any?) {
        when (kind) {
            0 -> {
                val state = value as ConnectionState
                client.mutableStateSource.value = state
                if (client.shouldReconnect()) {
                    client.reconnect()
                }
                if (state == ConnectionState.CONNECTED && client.pingEnabled) {
                    // The attempt counter is reset only when pinging is enabled, and it is the
                    // counter compared with maxReconnectAttempts when a reconnection job ends.
                    client.reconnectAttempts = 0
                    client.startPing()
                }
            }
            1 -> {
                val message = value as String
                try {
                    // Decoding runs on the calling thread, so bad text is logged in the catch
                    // below and dropped without changing client state.
                    val socketMessage = JsonSerializer.json.decodeFromString(
                        SocketMessage.serializer(SocketPayload.serializer()),
                        message,
                    )
                    // Emission runs in a launched coroutine because emit suspends and invoke does
                    // not.
                    client.scope.launch(client.dispatcher) {
                        when (socketMessage) {
                            // Data messages are passed on to the flow for their payload type
                            is SocketRequest -> when (val payload = socketMessage.data) {
                                is MessagePayload -> client.messageEvents.emit(payload)
                                is StatusPayload -> client.statusEvents.emit(payload)
                                is DialogPayload -> client.dialogEvents.emit(payload)
                                is OperatorPayload -> client.operatorEvents.emit(payload)
                                else -> Unit
                            }
                            // A pong schedules the next ping
                            else -> if (socketMessage is ServiceMessage && socketMessage.method == "pong") {
                                // pingCoroutine waits 5000 ms before sending, so each pong leads
                                // to another ping about five seconds later.
                                client.startPing()
                            }
                        }
                    }
                } catch (e: Exception) {
                    Napier.log(LogLevel.ERROR, "Messenger: Socket Deserialize Error", null, e.message ?: "Error")
                }
            }
            // A null value clears the stored error.
            2 -> client.error.value = value as Throwable?
            3 -> {
                client.reconnectJob.value = null
                Napier.i(
                    "Reconnection job complete, ${client.connection.connectionState}, should reconnect: ${client.shouldReconnect()}",
                    tag = "Messenger: Socket",
                )
                // With maxReconnectAttempts 3 and 3 attempts made, the error is set, but the
                // reconnect check below still runs.
                if (client.reconnectAttempts >= client.config.maxReconnectAttempts) {
                    client.error.value = ReconnectException("Can't reconnect to the server")
                }
                if (client.shouldReconnect()) {
                    client.reconnect()
                }
            }
            else -> client.pingJob.value = null
        }
    }
}
