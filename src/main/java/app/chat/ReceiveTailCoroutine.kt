/*
 * Treats the socket client's receiveChannel only as a trigger: each element is taken and dropped,
 * then owner.onReceiveEvent runs. Any failure cancels the channel with that error and rethrows it.
 * A normal close cancels the channel with no cause.
 */
package app.chat

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.cancelConsumed

internal class ReceiveTailCoroutine(val owner: ChatRepository) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val channel = owner.socketClient.receiveChannel
        try {
            val iterator = channel.iterator()
            while (iterator.hasNext()) {
                iterator.next()
                owner.onReceiveEvent()
            }
        } catch (error: Throwable) {
            // Releases the channel before the failure propagates
            channel.cancelConsumed(error)
            throw error
        }
        channel.cancel(null)
    }
}
