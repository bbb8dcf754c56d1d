/*
 * Serializer for Inbox, whose descriptor declares zero elements and carries only a RouteAnnotation
 * class annotation. Serializing opens and immediately closes an empty structure. Deserializing
 * accepts only a structure that ends at once: any element index the decoder reports throws
 * UnknownFieldException, and otherwise a new Inbox is built with its no-argument constructor.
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
internal object InboxSerializer : GeneratedSerializer<Inbox> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "com.pririnor.pririnor_sdk.datasource.network.resources.Inbox",
        InboxSerializer,
        0
    ).apply {
        // Added inside apply so the annotation is already on the descriptor before any caller
        // reads it; its argument is passed as it stands.
        pushClassAnnotation(RouteAnnotation(0))
    }

    override fun childSerializers(): Array<KSerializer<*>> = emptyArray()

    override fun serialize(encoder: Encoder, value: Inbox) {
        encoder.beginStructure(descriptor).endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): Inbox {
        val cInput = decoder.beginStructure(descriptor)
        do {
            val i = cInput.decodeElementIndex(descriptor)
            // With no elements declared, every index other than DECODE_DONE is unexpected.
            when (i) {
                DECODE_DONE -> {
                    break
                }

                else -> throw UnknownFieldException(i)
            }
        } while (true)
        cInput.endStructure(descriptor)
        return Inbox()
    }

    override fun typeParametersSerializers(): Array<KSerializer<*>> = emptyArray()
}
