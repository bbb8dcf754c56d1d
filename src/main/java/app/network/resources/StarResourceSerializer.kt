/*
 * Serializer for StarResource, with a required id at index 0 and an optional, nullable client_key
 * at index 1. Encoding may leave client_key out, and decoding then falls back to null for it,
 * which matches the constructor default. A bit mask records which indices were decoded, so only
 * the id requirement is enforced.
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
internal object StarResourceSerializer : GeneratedSerializer<StarResource> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "com.pririnor.pririnor_sdk.datasource.network.resources.StarResource",
        StarResourceSerializer,
        2
    ).apply {
        addElement("id", false)
        // true marks client_key as optional, so the descriptor tells formats that it may be
        // absent.
        addElement("client_key", true)
        pushClassAnnotation(RouteAnnotation(4))
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        val tmp0_serial0 = String.serializer().nullable
        return arrayOf(
            String.serializer(),
            tmp0_serial0,
        )
    }

    override fun serialize(encoder: Encoder, value: StarResource) {
        val output = encoder.beginStructure(descriptor)
        output.encodeStringElement(descriptor, 0, value.id)
        // When client_key is null and the encoder does not ask for defaults, the element is
        // skipped entirely.
        if (output.shouldEncodeElementDefault(descriptor, 1) || value.clientKey != null) output.encodeNullableSerializableElement(
            descriptor,
            1,
            String.serializer(),
            value.clientKey
        )
        output.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): StarResource {
        var i = 0
        var local0: String? = null
        var local1: String? = null
        val cInput = decoder.beginStructure(descriptor)
        var notDone = true
        // The loop ends by clearing notDone on -1, the end-of-structure index, rather than by a
        // break.
        l0@ while (notDone) {
            val tmp = cInput.decodeElementIndex(descriptor)
            when (tmp) {
                -1 -> notDone = false
                0 -> {
                    local0 = cInput.decodeStringElement(descriptor, 0)
                    i = i or 1
                }

                1 -> {
                    local1 = cInput.decodeNullableSerializableElement(
                        descriptor,
                        1,
                        String.serializer(),
                        local1
                    )
                    i = i or 2
                }

                else -> throw UnknownFieldException(tmp)
            }
        }
        // Input with only id leaves the mask at 1 and passes. Input with only client_key leaves it
        // at 2, and 2 and 1 is 0, so the check below throws.
        cInput.endStructure(descriptor)
        // "id" is required, "client_key" is optional
        if (1 != (i and 1)) throwMissingFieldException(i, 1, descriptor)
        return StarResource(local0!!, local1)
    }

    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()
}
