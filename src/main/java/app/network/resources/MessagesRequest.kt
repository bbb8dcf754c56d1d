/*
 * Ktor resource for the /messages route. Its four properties go out under snake_case serial names
 * through MessagesSerializer, and both Long bounds may be null.
 */
package app.network.resources

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import io.ktor.resources.Resource

@Serializable(with = MessagesSerializer::class)
@Resource("/messages")
data class MessagesRequest(
    @SerialName("client_id")
    val clientId: String,
    @SerialName("widget_token")
    val widgetToken: String,
    @SerialName("created_after")
    val lastMessageDate: Long?,
    @SerialName("created_before")
    val firstMessageDate: Long?,
) {
    override fun toString(): String =
        "Messages(clientId=$clientId, widgetToken=$widgetToken, lastMessageDate=$lastMessageDate, firstMessageDate=$firstMessageDate)"
}
