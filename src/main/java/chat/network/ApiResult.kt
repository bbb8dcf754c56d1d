/*
 * Failure is typed ApiResult<Nothing>, so it can stand for a failed call of any result type.
 */
package chat.network

import errors.AppError

/** The outcome of a REST call: the decoded body, or the mapped error. */
sealed class ApiResult<out T> {
    data class Success<out T>(val data: T) : ApiResult<T>()

    data class Failure(val error: AppError) : ApiResult<Nothing>()
}
