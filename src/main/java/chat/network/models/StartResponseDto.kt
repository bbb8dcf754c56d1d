/*
 * Client key, chat center, active channel and a nullable list of custom fields.
 */
package chat.network.models

import kotlinx.serialization.Serializable

@Serializable(with = StartResponseDtoSerializer::class)
data class StartResponseDto(
    val clientKey: String,
    val chatCenter: ChatCenterDto,
    val activeChannel: Int,
    val customFields: List<ClientFieldDto>?
)
