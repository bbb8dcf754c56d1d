package pririnor.socket

/** The socket gave up reconnecting to the server. */
class ReconnectException(message: String) : Exception(message)
