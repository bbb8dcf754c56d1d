/*
 * Maps StartResponseDto to four keys, "client_key", "chat_center", "active_channel" and
 * "custom_fields", converting between snake_case wire names and camelCase properties. Nested
 * values go through ChatCenterDto's serializer and a list serializer over ClientFieldDto, and both
 * directions reuse each of them. Every key must be present on decode, but "custom_fields" may
 * carry null, so a separate flag records whether it appeared.
 */
package chat.network.models

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure

@OptIn(ExperimentalSerializationApi::class)
object StartResponseDtoSerializer : KSerializer<StartResponseDto> {

    /**
     * Shared by the descriptor, deserialize and serialize; the descriptor wraps it as nullable so
     * the schema admits a null list.
     */
    private val customFieldsSerializer = ListSerializer(ClientFieldDto.serializer())

    override val descriptor: SerialDescriptor = buildClassSerialDescriptor(
        "com.pririnor.pririnor_sdk.datasource.network.models.StartResponseDto"
    ) {
        element<String>("client_key")
        element<ChatCenterDto>("chat_center")
        element<Int>("active_channel")
        element("custom_fields", customFieldsSerializer.nullable.descriptor)
    }

    override fun deserialize(decoder: Decoder): StartResponseDto {
        return decoder.decodeStructure(descriptor) {
            var clientKey: String? = null
            var chatCenter: ChatCenterDto? = null
            var activeChannel: Int? = null
            var customFields: List<ClientFieldDto>? = null
            // customFields stays null both when the key is absent and when it holds null; only
            // this flag tells the two apart.
            var hasCustomFields = false

            // Keys may come in any order, and a repeated key reassigns its local variable.
            while (true) {
                when (decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> break
                    0 -> clientKey = decodeStringElement(descriptor, 0)
                    1 -> chatCenter = decodeSerializableElement(
                        descriptor,
                        1,
                        ChatCenterDto.serializer(),
                        chatCenter
                    )

                    // Reads a plain Int, so activeChannel is null only when the key never arrived.
                    2 -> activeChannel = decodeIntElement(descriptor, 2)
                    3 -> {
                        customFields = decodeNullableSerializableElement(
                            descriptor, 3, customFieldsSerializer, customFields
                        )
                        hasCustomFields = true
                    }

                    else -> throw SerializationException("Unknown index")
                }
            }

            // "custom_fields" is required even though its value may be null
            if (!hasCustomFields) throw MissingFieldException("custom_fields", descriptor.serialName)

            // {"client_key":"k","chat_center":{…},"active_channel":2,"custom_fields":null} yields
            // customFields = null. Because the custom_fields check runs first, input lacking both
            // it and "client_key" reports "custom_fields".
            StartResponseDto(
                clientKey = clientKey ?: throw MissingFieldException(
                    "client_key",
                    descriptor.serialName
                ),
                chatCenter = chatCenter ?: throw MissingFieldException(
                    "chat_center",
                    descriptor.serialName
                ),
                activeChannel = activeChannel ?: throw MissingFieldException(
                    "active_channel",
                    descriptor.serialName
                ),
                customFields = customFields
            )
        }
    }

    override fun serialize(encoder: Encoder, value: StartResponseDto) {
        encoder.encodeStructure(descriptor) {
            encodeStringElement(descriptor, 0, value.clientKey)
            encodeSerializableElement(
                descriptor,
                1,
                ChatCenterDto.serializer(),
                value.chatCenter
            )
            encodeIntElement(descriptor, 2, value.activeChannel)
            // The list is passed to the encoder even when null, matching the decoder's demand that
            // the key exist.
            encodeNullableSerializableElement(descriptor, 3, customFieldsSerializer, value.customFields)
        }
    }
}
