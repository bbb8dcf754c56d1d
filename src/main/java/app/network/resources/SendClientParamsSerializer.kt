/*
 * Serializer for SendClientParams with a zero-element descriptor whose only content is a
 * RouteAnnotation class annotation. Serializing writes an empty structure. Deserializing reads
 * until the decoder signals the end, rejecting any element index with UnknownFieldException, then
 * closes the structure and returns a fresh SendClientParams built with no arguments.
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
internal object SendClientParamsSerializer : GeneratedSerializer<SendClientParams> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "com.pririnor.pririnor_sdk.datasource.network.resources.SendClientParams",
        SendClientParamsSerializer,
        0
    ).apply {
        pushClassAnnotation(RouteAnnotation(3))
    }

    override fun childSerializers(): Array<KSerializer<*>> = emptyArray()

    override fun serialize(encoder: Encoder, value: SendClientParams) {
        // Nothing is written between begin and end, so the output is just an empty structure in
        // the encoder's format.
        encoder.beginStructure(descriptor).endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): SendClientParams {
        val cInput = decoder.beginStructure(descriptor)
        do {
            val i = cInput.decodeElementIndex(descriptor)
            // Any index here means the input held an element that this zero-element descriptor
            // does not declare.
            when (i) {
                DECODE_DONE -> {
                    break
                }

                else -> throw UnknownFieldException(i)
            }
        } while (true)
        cInput.endStructure(descriptor)
        return SendClientParams()
    }

    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()
}
