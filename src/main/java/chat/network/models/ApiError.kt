/*
 * Error payload whose decoding is delegated to ApiErrorSerializer; only the message lacks a
 * default.
 */
package chat.network.models

import kotlinx.serialization.Serializable

@Serializable(with = ApiErrorSerializer::class)
data class ApiError(
    val statusMessage: String?,
    val statusCode: Int? = null,
    val success: Boolean? = null,
)
