/*
 * The reply of the send-client-params call, read entirely by its own serializer.
 */
package chat.network.models

import kotlinx.serialization.Serializable

@Serializable(with = SendClientParamsResponseDtoSerializer::class)
class SendClientParamsResponseDto
