/*
 * Reads and writes OperatorDto as a structure with a required "name" string at index 0 and an
 * optional, nullable "avatar" at index 1. Decoding collects whichever keys arrive, in any order,
 * then fails if "name" never appeared. Encoding always writes the name and leaves out a null
 * avatar unless the format encodes defaults.
 */
package chat.network.models

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.SerializationException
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
object OperatorDtoSerializer : KSerializer<OperatorDto> {

    override val descriptor: SerialDescriptor = buildClassSerialDescriptor(
        "com.pririnor.pririnor_sdk.datasource.network.models.OperatorDto"
    ) {
        element<String>("name")
        element<String?>("avatar", isOptional = true)
    }

    override fun deserialize(decoder: Decoder): OperatorDto {
        return decoder.decodeStructure(descriptor) {
            var name: String? = null
            var avatar: String? = null

            while (true) {
                when (decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> break
                    0 -> name = decodeStringElement(descriptor, 0)
                    1 -> avatar = decodeNullableSerializableElement(
                        descriptor, 1, String.serializer(), avatar
                    )

                    else -> throw SerializationException("Unknown index")
                }
            }

            // name stays null only when its key never came. For example, {"avatar":"a.png"} throws
            // MissingFieldException for "name", while {"name":"Ann"} yields avatar = null.
            OperatorDto(
                name = name ?: throw MissingFieldException("name", descriptor.serialName),
                avatar = avatar
            )
        }
    }

    override fun serialize(encoder: Encoder, value: OperatorDto) {
        encoder.encodeStructure(descriptor) {
            encodeStringElement(descriptor, 0, value.name)
            // With name "Ann" and a null avatar, only "name" is written, unless the format asks
            // for defaults.
            if (shouldEncodeElementDefault(descriptor, 1) || value.avatar != null) {
                encodeNullableSerializableElement(descriptor, 1, String.serializer(), value.avatar)
            }
        }
    }
}
