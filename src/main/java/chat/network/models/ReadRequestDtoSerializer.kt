/*
 * Maps ReadRequestDto to a two-key structure, with "widget_token" at index 0 and "client_id" at
 * index 1, bridging the camelCase properties and the snake_case wire names. Both keys are required
 * strings. Decoding gathers them in any order and throws MissingFieldException naming the absent
 * key. Encoding writes both every time.
 */
package chat.network.models

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure

@OptIn(ExperimentalSerializationApi::class)
object ReadRequestDtoSerializer : KSerializer<ReadRequestDto> {

    override val descriptor: SerialDescriptor = buildClassSerialDescriptor(
        "com.pririnor.pririnor_sdk.datasource.network.models.ReadRequestDto"
    ) {
        // Element order here sets the indices 0 and 1 that deserialize and serialize hard-code;
        // swapping these lines without changing both methods would cross the two values.
        element<String>("widget_token")
        element<String>("client_id")
    }

    override fun deserialize(decoder: Decoder): ReadRequestDto {
        return decoder.decodeStructure(descriptor) {
            var widgetToken: String? = null
            var clientId: String? = null

            while (true) {
                // Any index other than 0, 1 or DECODE_DONE is rejected with
                // SerializationException.
                when (decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> break

                    0 -> widgetToken = decodeStringElement(descriptor, 0)
                    1 -> clientId = decodeStringElement(descriptor, 1)

                    else -> throw SerializationException("Unknown index")
                }
            }

            // The checks run in argument order, so when both keys are missing the error names
            // "widget_token".
            ReadRequestDto(
                widgetToken = widgetToken ?: throw MissingFieldException("widget_token", descriptor.serialName),
                clientId = clientId ?: throw MissingFieldException("client_id", descriptor.serialName)
            )
        }
    }

    override fun serialize(encoder: Encoder, value: ReadRequestDto) {
        encoder.encodeStructure(descriptor) {
            encodeStringElement(descriptor, 0, value.widgetToken)
            encodeStringElement(descriptor, 1, value.clientId)
        }
    }
}
