package pririnor.socket

import kotlinx.coroutines.delay

/** Connects again with the client's token and then waits for the configured reconnect delay. */
suspend fun reconnectDelayCoroutine(client: SocketClient) {
    // A null token throws here before any delay.
    client.connection.connect(client.token!!)
    // The job lasts through this delay, which spaces out reconnect attempts.
    delay(client.config.reconnectDelay)
}
