/*
 * Converts ApiError to and from a structure with the keys "error", "code" and "success", which map
 * to statusMessage, statusCode and success. The descriptor fixes each key's element index. Both
 * serialize and deserialize address elements by those indices, so the three must stay in step.
 * Encoding hands "error" to the encoder on every call, even when it is null, while "code" and
 * "success" are handed over only when non-null or when the format asks for defaults. Decoding
 * accepts keys in any order and demands that "error" was present, whatever its value.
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
object ApiErrorSerializer : KSerializer<ApiError> {
    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("com.pririnor.pririnor_sdk.datasource.network.models.ApiError") {
            // Index 0 is not marked optional, so the key counts as required, while the nullable
            // type lets its value be null.
            element<String?>("error")
            element<Int?>("code", isOptional = true)
            element<Boolean?>("success", isOptional = true)
        }

    override fun serialize(encoder: Encoder, value: ApiError) {
        encoder.encodeStructure(descriptor) {
            encodeNullableSerializableElement(descriptor, 0, String.serializer(), value.statusMessage)
            // A null code is skipped unless the format encodes defaults. So statusCode = null
            // normally gives no "code" key, while statusCode = 404 gives "code": 404; index 2
            // follows the same rule.
            if (shouldEncodeElementDefault(descriptor, 1) || value.statusCode != null) {
                encodeNullableSerializableElement(descriptor, 1, Int.serializer(), value.statusCode)
            }
            if (shouldEncodeElementDefault(descriptor, 2) || value.success != null) {
                encodeNullableSerializableElement(descriptor, 2, Boolean.serializer(), value.success)
            }
        }
    }

    override fun deserialize(decoder: Decoder): ApiError {
        return decoder.decodeStructure(descriptor) {
            var statusMessage: String? = null
            // statusMessage is null both when "error" is absent and when it holds null, so this
            // flag is the only way to tell the two apart.
            var hasStatusMessage = false
            var statusCode: Int? = null
            var success: Boolean? = null

            loop@ while (true) {
                // Indices arrive in input order, not descriptor order, and a repeated key
                // reassigns its local variable.
                when (val index = decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> break@loop

                    0 -> {
                        statusMessage = decodeNullableSerializableElement(
                            descriptor,
                            0,
                            String.serializer(),
                            statusMessage
                        )
                        hasStatusMessage = true
                    }

                    1 -> statusCode =
                        decodeNullableSerializableElement(descriptor, 1, Int.serializer(), statusCode)
                    2 -> success =
                        decodeNullableSerializableElement(descriptor, 2, Boolean.serializer(), success)
                    else -> throw SerializationException("Unknown index $index")
                }
            }

            // "error" is required even though its value may be null
            if (!hasStatusMessage) throw MissingFieldException("error", descriptor.serialName)

            ApiError(
                statusMessage = statusMessage,
                statusCode = statusCode,
                success = success,
            )
        }
    }
}
