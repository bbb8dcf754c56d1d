/*
 * Passes each event from the socket client's emitChannel to owner.delegateEvent, in arrival order,
 * until the channel closes. Any failure, including one thrown by delegateEvent, cancels the
 * channel with that error before rethrowing it. A normal end cancels the channel with no cause.
 */
package app.chat

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.cancelConsumed

class ReceiveHeadCoroutine(val owner: ChatRepository) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val channel = owner.socketClient.emitChannel
        try {
            val iterator = channel.iterator()
            while (iterator.hasNext()) {
                val event = iterator.next()
                owner.delegateEvent(event)
            }
        } catch (error: Throwable) {
            // Releases the channel before the failure propagates
            channel.cancelConsumed(error)
            throw error
        }
        channel.cancel(null)
    }
}
