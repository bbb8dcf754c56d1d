// The socket's reconnect error under its R8 name: an exception with a message.
package Ab

class b_2(message: String) : Exception(message)
