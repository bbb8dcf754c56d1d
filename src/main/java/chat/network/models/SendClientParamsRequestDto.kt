/*
 * Widget token, client id and a map of string keys to string values.
 */
package chat.network.models

import kotlinx.serialization.Serializable

@Serializable(with = SendClientParamsRequestDtoSerializer::class)
data class SendClientParamsRequestDto(
    val widgetToken: String,
    val clientId: String,
    val data: Map<String, String>
)
