/*
 * Treats SendClientParamsResponseDto as an object with no fields: encoding writes an empty
 * structure, and decoding accepts only input with no elements and builds a new instance.
 */
package chat.network.models

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure

object SendClientParamsResponseDtoSerializer : KSerializer<SendClientParamsResponseDto> {
    override val descriptor =
        buildClassSerialDescriptor("com.pririnor.pririnor_sdk.datasource.network.models.SendClientParamsResponseDto")

    override fun deserialize(decoder: Decoder): SendClientParamsResponseDto {
        decoder.decodeStructure(descriptor) {
            // The descriptor has no elements, so the first index must be DECODE_DONE; any other
            // index is rejected.
            val i = decodeElementIndex(descriptor)
            if (i != CompositeDecoder.DECODE_DONE) throw SerializationException("Unknown index $i")
        }
        // Built only after decodeStructure returns, so the structure is fully consumed before the
        // instance is returned.
        return SendClientParamsResponseDto()
    }

    override fun serialize(encoder: Encoder, value: SendClientParamsResponseDto) {
        encoder.encodeStructure(descriptor) { }
    }
}
