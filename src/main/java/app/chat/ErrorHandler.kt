package app.chat

import io.github.aakira.napier.LogLevel

/** Logs a failed request; the client has already published the error. */
class ErrorHandler(private val kind: Int, private val captured: Any?) : suspend (Exception) -> Unit {
    override suspend fun invoke(error: Exception) {
        Y7.c_2.c(LogLevel.ERROR, "PririNor", error, error.message ?: "Error")
    }
}
