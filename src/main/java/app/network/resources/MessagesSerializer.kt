/*
 * Serializer for MessagesRequest that maps its four properties to element indices 0 to 3 in
 * constructor order. The descriptor, childSerializers, serialize and deserialize must agree on
 * that order, because each element is written and read by index. Decoding gathers values into
 * locals, records each index it has seen as a bit in a mask, and checks that mask before building
 * the request.
 */
package app.network.resources

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException

@OptIn(InternalSerializationApi::class)
internal object MessagesSerializer : GeneratedSerializer<MessagesRequest> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "com.pririnor.pririnor_sdk.datasource.network.resources.Messages",
        MessagesSerializer,
        4
    ).apply {
        // All four elements are added as not optional, including the two nullable dates, so a
        // payload must contain every key, even if its value is null.
        addElement("client_id", false)
        addElement("widget_token", false)
        addElement("created_after", false)
        addElement("created_before", false)
        pushClassAnnotation(RouteAnnotation(1))
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        // The dates use nullable Long serializers, matching the nullable encode and decode calls
        // for indices 2 and 3.
        val tmp0_serial0 = Long.serializer().nullable
        val tmp1_serial1 = Long.serializer().nullable
        return arrayOf(
            String.serializer(),
            String.serializer(),
            tmp0_serial0,
            tmp1_serial1,
        )
    }

    override fun serialize(encoder: Encoder, value: MessagesRequest) {
        val output = encoder.beginStructure(descriptor)
        output.encodeStringElement(descriptor, 0, value.clientId)
        output.encodeStringElement(descriptor, 1, value.widgetToken)
        // A null date is handed to the encoder as null rather than skipped; the encoder decides
        // how a null is written.
        output.encodeNullableSerializableElement(
            descriptor,
            2,
            Long.serializer(),
            value.lastMessageDate
        )
        output.encodeNullableSerializableElement(
            descriptor,
            3,
            Long.serializer(),
            value.firstMessageDate
        )
        output.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): MessagesRequest {
        var i = 0
        var local0: String? = null
        var local1: String? = null
        var local2: Long? = null
        var local3: Long? = null
        val cInput = decoder.beginStructure(descriptor)
        l0@ do {
            val tmp = cInput.decodeElementIndex(descriptor)
            // -1 is the decoder's end-of-structure index. Each known index sets its own bit: 0
            // sets 1, 1 sets 2, 2 sets 4 and 3 sets 8.
            when (tmp) {
                -1 -> {
                    break@l0
                }

                0 -> {
                    local0 = cInput.decodeStringElement(descriptor, 0)
                    i = i or 1
                }

                1 -> {
                    local1 = cInput.decodeStringElement(descriptor, 1)
                    i = i or 2
                }

                2 -> {
                    local2 = cInput.decodeNullableSerializableElement(
                        descriptor,
                        2,
                        Long.serializer(),
                        local2
                    )
                    i = i or 4
                }

                3 -> {
                    local3 = cInput.decodeNullableSerializableElement(
                        descriptor,
                        3,
                        Long.serializer(),
                        local3
                    )
                    i = i or 8
                }

                else -> throw UnknownFieldException(tmp)
            }
        } while (true)
        // If created_before never appears, the mask ends at 1|2|4 = 7. Since 7 and 15 is 7, not
        // 15, the check below throws, with the descriptor identifying the missing element.
        cInput.endStructure(descriptor)
        // All four fields are required
        if (15 != (i and 15)) throwMissingFieldException(i, 15, descriptor)
        // The !! casts hold because the mask check guarantees that indices 0 and 1 were decoded,
        // and decodeStringElement returns a non-null String.
        return MessagesRequest(local0!!, local1!!, local2, local3)
    }

    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()
}
