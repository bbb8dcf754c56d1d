// Stands for kotlinx.coroutines' cancelConsumed (q_2.h, internal there), and a(cause) for a
// channel's cancel.
package x2

import kotlinx.coroutines.channels.ReceiveChannel
import kotlin.coroutines.cancellation.CancellationException

object q_2 {
    fun h(channel: ReceiveChannel<*>, cause: Throwable?) =
        channel.cancel(cause as? CancellationException ?: CancellationException("Channel was consumed, consumer had failed", cause))
}

fun ReceiveChannel<*>.a(cause: CancellationException?) = cancel(cause)
