/*
 * Writes each failed request's exception, stack trace included, to the Napier log at error level.
 */
package app.chat

import io.github.aakira.napier.LogLevel
import io.github.aakira.napier.Napier

/** Logs a failed request; the client has already published the error. */
class ErrorHandler(private val kind: Int, private val captured: Any?) : suspend (Exception) -> Unit {
    override suspend fun invoke(error: Exception) {
        // Falls back to the text Error when the exception has no message.
        Napier.log(LogLevel.ERROR, "PririNor", error, error.message ?: "Error")
    }
}
