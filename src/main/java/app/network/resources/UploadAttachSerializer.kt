/*
 * Serializer for UploadAttach with a descriptor of zero elements plus a RouteAnnotation class
 * annotation. Serializing emits an empty structure. Deserializing reads until DECODE_DONE, throws
 * UnknownFieldException on any element index, closes the structure and returns UploadAttach built
 * with its no-argument constructor.
 */
package app.network.resources

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder.Companion.DECODE_DONE
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class)
internal object UploadAttachSerializer : GeneratedSerializer<UploadAttach> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "com.pririnor.pririnor_sdk.datasource.network.resources.UploadAttach",
        UploadAttachSerializer,
        0
    ).apply {
        // The descriptor's only content is this class annotation; its argument is passed as given.
        pushClassAnnotation(RouteAnnotation(5))
    }

    override fun childSerializers(): Array<KSerializer<*>> = emptyArray()

    override fun serialize(encoder: Encoder, value: UploadAttach) {
        encoder.beginStructure(descriptor).endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): UploadAttach {
        val cInput = decoder.beginStructure(descriptor)
        do {
            val i = cInput.decodeElementIndex(descriptor)
            // An element index here fails decoding at once, because no elements were declared.
            when (i) {
                DECODE_DONE -> {
                    break
                }

                else -> throw UnknownFieldException(i)
            }
        } while (true)
        cInput.endStructure(descriptor)
        return UploadAttach()
    }

    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()
}
