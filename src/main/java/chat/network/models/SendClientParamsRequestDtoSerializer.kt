/*
 * Serializes SendClientParamsRequestDto as "widget_token", "client_id" and "data", the last being
 * a map of string keys to string values. One shared MapSerializer supplies both the "data"
 * element's descriptor and the codec that reads and writes it, so schema and codec cannot drift
 * apart. All three keys are required. Decoding collects them in any order and throws
 * MissingFieldException for the first absent one in argument order, and encoding writes each of
 * them on every call.
 */
package chat.network.models

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure

@OptIn(ExperimentalSerializationApi::class)
object SendClientParamsRequestDtoSerializer : KSerializer<SendClientParamsRequestDto> {

    /**
     * Built once and reused. Its descriptor describes element 2, so changing the key or value type
     * here changes both the schema and the codec.
     */
    private val dataSerializer = MapSerializer(
        String.serializer(),
        String.serializer(),
    )

    override val descriptor: SerialDescriptor = buildClassSerialDescriptor(
        "com.pririnor.pririnor_sdk.datasource.network.models.SendClientParamsRequestDto"
    ) {
        element<String>("widget_token")
        element<String>("client_id")
        element("data", dataSerializer.descriptor)
    }

    override fun deserialize(decoder: Decoder): SendClientParamsRequestDto {
        return decoder.decodeStructure(descriptor) {
            var widgetToken: String? = null
            var clientId: String? = null
            var data: Map<String, String>? = null

            while (true) {
                when (decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> break
                    0 -> widgetToken = decodeStringElement(descriptor, 0)
                    1 -> clientId = decodeStringElement(descriptor, 1)
                    2 -> data = decodeSerializableElement(descriptor, 2, dataSerializer, data)
                    else -> throw SerializationException("Unknown index")
                }
            }

            // {"widget_token":"t","client_id":"c","data":{}} decodes with an empty map, whereas
            // dropping "data" throws MissingFieldException naming it.
            SendClientParamsRequestDto(
                widgetToken = widgetToken ?: throw MissingFieldException("widget_token", descriptor.serialName),
                clientId = clientId ?: throw MissingFieldException("client_id", descriptor.serialName),
                data = data ?: throw MissingFieldException("data", descriptor.serialName)
            )
        }
    }

    override fun serialize(encoder: Encoder, value: SendClientParamsRequestDto) {
        encoder.encodeStructure(descriptor) {
            encodeStringElement(descriptor, 0, value.widgetToken)
            encodeStringElement(descriptor, 1, value.clientId)
            // An empty map is still passed through, so "data" is never skipped by this code.
            encodeSerializableElement(descriptor, 2, dataSerializer, value.data)
        }
    }
}
