// Makes the attributes of a client's installed plugins: concurrent Ktor Attributes. o_2 is the socket's
// message event.
package F3

import io.ktor.util.Attributes

class a_2(private val kind: Int) : () -> Attributes {
    override fun invoke(): Attributes = Attributes(concurrent = true)
}

/** The socket's message event, as the client's receive loop takes it. */
typealias o_2 = events.MessagePayload
