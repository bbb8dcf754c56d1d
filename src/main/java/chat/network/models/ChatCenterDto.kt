/*
 * Wraps a single required boolean flag, read from or written to JSON under the key status.
 */
package chat.network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.pririnor.pririnor_sdk.datasource.network.models.ChatCenterDto")
data class ChatCenterDto(
    @SerialName("status")
    val status: Boolean
)
