/*
 * Body of an inbox request pairing widget token, client id and message text; attachments default
 * to an empty list, and remote_id has no default but may be null.
 */
package chat.network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.pririnor.pririnor_sdk.datasource.network.models.InboxRequestDto")
data class InboxRequestDto(
    @SerialName("widget_token")
    val widgetToken: String,
    @SerialName("client_id")
    val clientId: String,
    @SerialName("body")
    val body: String,
    @SerialName("attachments")
    val attachments: List<AttachmentDto>? = emptyList(),
    @SerialName("remote_id")
    val remoteId: String?
)
