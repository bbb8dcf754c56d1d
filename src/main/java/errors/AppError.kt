/*
 * Wraps REST failures in an exception with a numeric code. Factories give no connection (1) and
 * unknown (0).
 */
package errors

/** An error of a REST call, with its code: 5 for HTTP errors. */
class AppError(message: String?, val code: Int) : Exception(message) {
    companion object {
        fun noConnection() = AppError("No connection to the server", 1)

        fun unknown() = AppError("Unknown error", 0)
    }
}
