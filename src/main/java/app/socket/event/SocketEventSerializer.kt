/*
 * Provides one KSerializer<Any> that runs in one of three modes, fixed by the constructor used:
 * socket events as JSON (kind 0), enum constants by index (kind 1), or the Unit object (kind 2).
 * The payload field holds each mode's data (the BaseEvent class, the enum values array, or Unit).
 * descriptorSource holds either a ready descriptor or a Lazy one, and the descriptor getter
 * unwraps it. serialize and deserialize branch on the same kind. Event mode works only with JSON
 * encoders and decoders and picks the event shape from the element type and its keys.
 */
package app.socket.event

import events.ActionEvent
import events.BaseEvent
import events.EventPayload
import events.IdEvent
import events.MessagePayload
import events.MessageReadPayload
import events.OperatorChangePayload
import events.OperatorTypingPayload
import events.SimpleEvent
import events.SocketEvent
import events.UnknownEvent

import java.util.Arrays
import java.util.LinkedHashMap

import kotlin.reflect.KClass

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.PolymorphicKind
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.StructureKind
import kotlinx.serialization.descriptors.buildSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.serializerOrNull

/**
 * Serializer whose behaviour is chosen by [kind]: 0 handles socket events as JSON,
 * 1 handles an enum by its index, any other kind handles the [Unit] object.
 */
@OptIn(ExperimentalSerializationApi::class, InternalSerializationApi::class)
class SocketEventSerializer : KSerializer<Any> {
    /**
     * Set once by the constructor: 0 for events, 1 for enums, 2 for Unit; every value other than 0
     * and 1 takes the else branches.
     */
    private val kind: Int
    /**
     * Kind 0 keeps the BaseEvent class used for polymorphic lookup, kind 1 the enum values array,
     * kind 2 the Unit instance.
     */
    private val payload: Any
    /**
     * Holds a SerialDescriptor for kind 0 and a Lazy<SerialDescriptor> otherwise; the descriptor
     * getter casts on kind, so each constructor and the getter must agree.
     */
    private val descriptorSource: Any

    constructor(objectInstance: Unit) {
        kind = 2
        payload = objectInstance
        // PUBLICATION lets concurrent first reads each build a descriptor, but only one value is
        // kept and returned afterwards.
        descriptorSource = lazy(LazyThreadSafetyMode.PUBLICATION) {
            buildSerialDescriptor("kotlin.Unit", StructureKind.OBJECT)
        }
    }

    constructor(dataSerializer: KSerializer<*>) {
        kind = 0
        val baseClass = BaseEvent::class
        payload = baseClass
        buildSerialDescriptor("SocketEventPolymorphicSerializer<${baseClass.simpleName}>", PolymorphicKind.SEALED)
        // Built eagerly through EventDescriptorBuilder at kind 0, giving the Action, ID, Simple
        // and Unknown elements.
        descriptorSource = buildSerialDescriptor(
            "SocketEventPolymorphicSerializer<BaseEvent>",
            PolymorphicKind.SEALED,
            builder = EventDescriptorBuilder(dataSerializer, 0)
        )
    }

    constructor(serialName: String, values: Array<out Enum<*>>) {
        kind = 1
        payload = values
        // Each constant becomes an OBJECT element named after it, so an element's index equals its
        // position in values; for example, the second constant is index 1.
        descriptorSource = lazy {
            buildSerialDescriptor(serialName, SerialKind.ENUM) {
                values.forEach {
                    element(it.name, buildSerialDescriptor("$serialName.${it.name}", StructureKind.OBJECT))
                }
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    override val descriptor: SerialDescriptor
        get() = when (kind) {
            0 -> descriptorSource as SerialDescriptor
            1 -> (descriptorSource as Lazy<SerialDescriptor>).value
            else -> (descriptorSource as Lazy<SerialDescriptor>).value
        }

    @Suppress("UNCHECKED_CAST")
    override fun serialize(encoder: Encoder, value: Any) {
        when (kind) {
            0 -> {
                // A value that is not a SocketEvent fails this cast with ClassCastException.
                val event = value as SocketEvent<*>
                // Fails with IllegalArgumentException for any non-JSON format.
                require(encoder is JsonEncoder)
                if (event is SimpleEvent) {
                    // A simple event becomes a bare JSON string of its name, which deserialize
                    // turns back into a SimpleEvent.
                    encoder.encodeJsonElement(encoder.json.encodeToJsonElement(String.serializer(), event.name))
                } else {
                    val jsonObject: JsonObject
                    if (event is ActionEvent) {
                        // LinkedHashMap keeps "action_name" ahead of "data" in the written object.
                        val content = LinkedHashMap<String, JsonElement>()
                        content["action_name"] = JsonPrimitive(event.actionName)
                        val data = event.data
                        // With null data the "data" key is left out entirely; deserialize then
                        // gives null data.
                        if (data != null) {
                            val baseClass = payload as KClass<Any>
                            // Looks up a serializer first through the module's polymorphic
                            // registration under BaseEvent, then through the data class's own
                            // serializer, and otherwise throws SerializationException.
                            val dataSerializer = encoder.serializersModule.getPolymorphic(baseClass, data)
                                ?: (data::class as KClass<Any>).serializerOrNull()
                                ?: run {
                                    val dataClass = data::class
                                    throw SerializationException(
                                        "Class '${dataClass.simpleName ?: dataClass.toString()}' is not registered for polymorphic serialization " +
                                                "in the scope of '${baseClass.simpleName}'" +
                                                ".\nMark the base class as 'sealed' or register the serializer explicitly."
                                    )
                                }
                            content["data"] = encoder.json.encodeToJsonElement(dataSerializer, data)
                        }
                        jsonObject = JsonObject(content)
                    } else {
                        // Only SimpleEvent, ActionEvent and IdEvent can be written; any other
                        // event, UnknownEvent included, throws IllegalStateException.
                        if (event !is IdEvent) {
                            throw IllegalStateException("Unknown event type")
                        }
                        val content = LinkedHashMap<String, JsonElement>()
                        // Only the "event_id" key is written for an IdEvent.
                        content["event_id"] = JsonPrimitive(event.eventId)
                        jsonObject = JsonObject(content)
                    }
                    encoder.encodeJsonElement(jsonObject)
                }
            }

            1 -> {
                val enumValue = value as Enum<*>
                val values = payload as Array<out Enum<*>>
                // The position in values is the index, matching the descriptor's element order.
                val index = values.indexOf(enumValue)
                if (index != -1) {
                    encoder.encodeEnum(descriptor, index)
                    return
                }
                throw SerializationException(
                    "$enumValue is not a valid enum ${descriptor.serialName}, " +
                            "must be one of ${Arrays.toString(values)}"
                )
            }

            else -> {
                // Unit is written as an empty structure, which is {} in JSON.
                encoder.beginStructure(descriptor).endStructure(descriptor)
            }
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun deserialize(decoder: Decoder): Any {
        when (kind) {
            0 -> {
                require(decoder is JsonDecoder)
                // A primitive, JsonNull included, becomes a SimpleEvent. An object with
                // "action_name" becomes an ActionEvent, an object with "event_id" an IdEvent, and
                // any other object an UnknownEvent. Arrays fail the require below.
                val element = decoder.decodeJsonElement()
                val event: SocketEvent<*>
                if (element is JsonPrimitive) {
                    event = SimpleEvent(element.content)
                } else {
                    require(element is JsonObject)
                    // "action_name" is checked first, so an object carrying both keys becomes an
                    // ActionEvent.
                    if (element.containsKey("action_name")) {
                        // The key is known to be present; jsonPrimitive throws
                        // IllegalArgumentException if its value is an object or array.
                        val actionName = element["action_name"]!!.jsonPrimitive.content
                        // The payload serializer is picked by exact action name; an unlisted name
                        // throws instead of yielding an UnknownEvent.
                        val dataSerializer: KSerializer<out Any> = when (actionName) {
                            "message_read" -> MessageReadPayload.serializer()
                            "change operator_typing" -> OperatorTypingPayload.serializer()
                            "change operator" -> OperatorChangePayload.serializer()
                            "message" -> MessagePayload.serializer()
                            else -> throw IllegalStateException("Unknown event action: \"$actionName\"")
                        }
                        val dataElement = element["data"]
                        // A missing "data" key yields an ActionEvent with null data.
                        val data = if (dataElement != null) decoder.json.decodeFromJsonElement(dataSerializer, dataElement) else null
                        return ActionEvent(data, actionName)
                    }
                    if (element.containsKey("event_id")) {
                        // EventPayload is decoded from the whole object, "event_id" key included,
                        // so the Json configuration decides how that extra key is handled.
                        val data = decoder.json.decodeFromJsonElement(EventPayload.serializer(), element)
                        val eventId = element["event_id"]!!.jsonPrimitive.content
                        event = IdEvent(data, eventId)
                    } else {
                        event = UnknownEvent(element.jsonObject)
                    }
                }
                return event
            }

            1 -> {
                val index = decoder.decodeEnum(descriptor)
                val values = payload as Array<out Enum<*>>
                // Indices outside values are rejected; for example, index 3 with three constants
                // throws.
                if (index < 0 || index >= values.size)
                    throw SerializationException("$index is not among valid ${descriptor.serialName} enum values, values size is ${values.size}")
                return values[index]
            }

            else -> {
                val compositeDecoder = decoder.beginStructure(descriptor)
                // A Unit structure must hold no elements, so the first index read has to be
                // DECODE_DONE; any other index throws.
                val index = compositeDecoder.decodeElementIndex(descriptor)
                if (index != CompositeDecoder.DECODE_DONE) {
                    throw SerializationException("Unexpected index $index")
                }
                compositeDecoder.endStructure(descriptor)
                // Returns the Unit instance stored by the constructor.
                return payload as Unit
            }
        }
    }

    override fun toString(): String = when (kind) {
        // Enum mode reports an EnumSerializer-style name built from the serial name; the other
        // modes use the default toString.
        1 -> "kotlinx.serialization.internal.EnumSerializer<" + descriptor.serialName + ">"
        else -> super.toString()
    }
}
