/*
 * Holds a chat center, its messages and an optional operator.
 */
package chat.network.models

import kotlinx.serialization.Serializable

@Serializable
data class MessagesDto(
    val chatCenter: ChatCenterDto,
    val messages: List<MessageDto>,
    val operator: OperatorDto? = null
)
