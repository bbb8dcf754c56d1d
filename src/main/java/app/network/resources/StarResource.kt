/*
 * Ktor resource for the /start route, with a required id and an optional client_key that defaults
 * to null.
 */
package app.network.resources

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import io.ktor.resources.Resource

@Serializable(with = StarResourceSerializer::class)
@Resource(path = "/start")
data class StarResource(
    @SerialName("id")
    val id: String,
    @SerialName("client_key")
    val clientKey: String? = null,
)
