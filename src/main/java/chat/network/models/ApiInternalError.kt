/*
 * Maps the JSON keys status and error onto statusCode and statusMessage.
 */
package chat.network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.pririnor.pririnor_sdk.datasource.network.models.ApiInternalError")
data class ApiInternalError(
    @SerialName("status")
    val statusCode: Int?,
    @SerialName("error")
    val statusMessage: String?
) {
    /**
     * Supplies a fixed unavailable-server message when only a status code is known.
     */
    constructor(statusCode: Int?) : this(statusCode, "Server is unavailable")
}
