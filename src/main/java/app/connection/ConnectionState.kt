/*
 * The chat screen treats CLOSED after a CONNECTED as the cue to retry.
 */
package app.connection

/** State of the chat socket. */
enum class ConnectionState {
    CONNECTING,
    CONNECTED,
    CLOSING,
    CLOSED,
}
