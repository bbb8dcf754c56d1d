package chat.network.models

import kotlinx.serialization.Serializable

@Serializable
data class ApiError(
    val statusMessage: String?,
) {
    /**
     * Declared outside the constructor, so data class equals, hashCode and copy ignore it.
     */
    val statusCode: Int? = null
    val success: Boolean? = null
}
