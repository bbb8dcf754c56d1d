/*
 * A plain exception carrying only a message chosen by the caller.
 */
package app.exceptions

class NoConnectionException(message: String) : Exception(message)
