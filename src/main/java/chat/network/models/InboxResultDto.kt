/*
 * Decodes a single required boolean success flag from a JSON response.
 */
package chat.network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.pririnor.pririnor_sdk.datasource.network.models.InboxResultDto")
data class InboxResultDto(
    @SerialName("success")
    val success: Boolean
)
