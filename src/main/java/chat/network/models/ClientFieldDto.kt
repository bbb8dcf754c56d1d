/*
 * Carries one client field as JSON: its name is a map from string keys to possibly null strings,
 * while type and value are plain strings.
 */
package chat.network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.pririnor.pririnor_sdk.datasource.network.models.ClientFieldDto")
data class ClientFieldDto(
    @SerialName("id")
    val id: Int,
    @SerialName("name")
    val name: Map<String, String?>,
    @SerialName("type")
    val type: String,
    @SerialName("value")
    val value: String
)
