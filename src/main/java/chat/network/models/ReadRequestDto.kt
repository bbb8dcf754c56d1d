/*
 * Widget token and client id, written under snake_case keys by ReadRequestDtoSerializer.
 */
package chat.network.models

import kotlinx.serialization.Serializable

@Serializable(with = ReadRequestDtoSerializer::class)
data class ReadRequestDto(
    val widgetToken: String,
    val clientId: String
)
