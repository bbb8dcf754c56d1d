/*
 * Serializer for Read with an empty descriptor that carries only a RouteAnnotation class
 * annotation. Encoding emits an empty structure. Decoding loops until DECODE_DONE and throws
 * UnknownFieldException for any element index; it then closes the structure and builds Read with
 * its no-argument constructor.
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
internal object ReadSerializer : GeneratedSerializer<Read> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "com.pririnor.pririnor_sdk.datasource.network.resources.Read",
        ReadSerializer,
        0
    ).apply {
        pushClassAnnotation(RouteAnnotation(2))
    }

    /**
     * Empty because the descriptor declares no elements.
     */
    override fun childSerializers(): Array<KSerializer<*>> = emptyArray()

    override fun serialize(encoder: Encoder, value: Read) {
        encoder.beginStructure(descriptor).endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): Read {
        val cInput = decoder.beginStructure(descriptor)
        do {
            val i = cInput.decodeElementIndex(descriptor)
            when (i) {
                DECODE_DONE -> {
                    break
                }

                else -> throw UnknownFieldException(i)
            }
        } while (true)
        // endStructure runs only after DECODE_DONE, so the decoder sees the structure fully
        // consumed.
        cInput.endStructure(descriptor)
        return Read()
    }

    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()
}
