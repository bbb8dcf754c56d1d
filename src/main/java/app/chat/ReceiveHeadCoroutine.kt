package app.chat

import Ba.b
import Ba.c
import x2.a

class ReceiveHeadCoroutine(val owner: ChatRepository) : suspend (za.A_2) -> Unit {

    override suspend fun invoke(scope: za.A_2) {
        val channel = owner.socketClient.emitChannel
        try {
            val iterator = Ba.e_2(channel)
            // Each event is passed to delegateEvent in arrival order until the emit channel ends.
            while (iterator.b()) {
                val event = iterator.c() as F3.o_2
                owner.delegateEvent(event)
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
