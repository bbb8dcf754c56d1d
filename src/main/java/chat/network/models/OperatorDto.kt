/*
 * An operator's name with an optional avatar, coded by OperatorDtoSerializer.
 */
package chat.network.models

import kotlinx.serialization.Serializable

@Serializable(with = OperatorDtoSerializer::class)
data class OperatorDto(
    val name: String,
    val avatar: String? = null
)
