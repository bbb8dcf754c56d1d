package chat.network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A message as the server lists it; date is in epoch seconds. */
@Serializable
@SerialName("com.pririnor.pririnor_sdk.datasource.network.models.MessageDto")
data class MessageDto(
    @SerialName("id")
    val id: Long,
    @SerialName("remote_id")
    val mobileId: String? = null,
    @SerialName("attachments")
    val attachments: List<AttachmentDto>? = null,
    @SerialName("text")
    val text: String? = null,
    @SerialName("date")
    val date: Int,
    @SerialName("status")
    val status: Int,
    @SerialName("direction")
    val direction: Int,
    @SerialName("type")
    val type: Int,
)
