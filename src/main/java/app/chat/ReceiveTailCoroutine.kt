package app.chat

import Ba.b
import Ba.c
import x2.a

internal class ReceiveTailCoroutine(val owner: ChatRepository) : suspend (za.A_2) -> Unit {

    override suspend fun invoke(scope: za.A_2) {
        val channel = owner.socketClient.receiveChannel
        try {
            val iterator = Ba.e_2(channel)
            while (iterator.b()) {
                // The received value is discarded; each receipt only triggers onReceiveEvent.
                iterator.c()
                owner.onReceiveEvent()
            }
        } catch (error: Throwable) {
            // Releases the channel before the failure propagates
            x2.q_2.h(channel, error)
            throw error
        }
        // Normal end releases the channel with a null cause.
        channel.a(null)
    }
}
