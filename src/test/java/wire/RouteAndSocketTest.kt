/*
 * Covers two serialisation layers. Ktor Resources route classes are checked for the paths and
 * query parameters they build and for round trips through parameters. The socket event serializer
 * chooses an event type from a frame's shape: action_name gives an ActionEvent whose payload is
 * decoded by that name, event_id gives an IdEvent, a bare string gives a SimpleEvent and any other
 * object an UnknownEvent. SocketEventSerializer's enum and Unit forms are checked as well.
 */
package wire

import app.network.resources.Inbox
import app.network.resources.MessagesRequest
import app.network.resources.Read
import app.network.resources.SendClientParams
import app.network.resources.StarResource
import app.network.resources.UploadAttach
import app.socket.event.SocketEventSerializer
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
import io.ktor.resources.href
import io.ktor.resources.serialization.ResourcesFormat
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.AbstractDecoder
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.json.Json
import kotlinx.serialization.modules.EmptySerializersModule
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class RouteAndSocketTest {
    private val format = ResourcesFormat()

    @Test
    fun routesBuildTheirPathsAndRoundTrip() {
        val request = MessagesRequest("c1", "w1", 100L, null)
        // A null bound is left out of the query; the others follow in declaration order.
        assertEquals("/messages?client_id=c1&widget_token=w1&created_after=100", href(format, request))
        val window = MessagesRequest("c1", "w1", 100L, 200L)
        val parameters = format.encodeToParameters(MessagesRequest.serializer(), window)
        // With both bounds set, parameters decode back to an equal request.
        assertEquals(window, format.decodeFromParameters(MessagesRequest.serializer(), parameters))
        // The optional second value is left out when null.
        assertEquals("/start?id=w1", href(format, StarResource("w1")))
        val star = StarResource("w1", "k1")
        assertEquals(star, format.decodeFromParameters(StarResource.serializer(), format.encodeToParameters(StarResource.serializer(), star)))
        assertEquals("/inbox", href(format, Inbox()))
        assertEquals("/read", href(format, Read()))
        assertEquals("/send_client_params", href(format, SendClientParams()))
        assertEquals("/upload_attach", href(format, UploadAttach()))
        // Inbox has no fields and decodes from an empty object.
        Json.decodeFromString(Inbox.serializer(), "{}")
    }

    @Test
    fun routesRejectMissingAndUnknownFields() {
        assertThrows(SerializationException::class.java) {
            // A null date is left out of the query, yet the key is required when decoding.
            format.decodeFromParameters(MessagesRequest.serializer(), format.encodeToParameters(MessagesRequest.serializer(), MessagesRequest("c", "w", 1L, null)))
        }
        assertThrows(SerializationException::class.java) {
            // Default Json rejects the unknown key "other".
            Json.decodeFromString(StarResource.serializer(), """{"id":"w","other":1}""")
        }
        assertThrows(SerializationException::class.java) {
            Json { ignoreUnknownKeys = false }.decodeFromString(UploadAttach.serializer(), """{"x":1}""")
        }
    }

    /**
     * Frames may carry keys the events do not declare, such as "extra" below, so unknown keys are
     * dropped.
     */
    private val json = Json { ignoreUnknownKeys = true }
    /**
     * One serializer for every frame, with BaseEvent's serializer for the payloads.
     */
    private val events = SocketEvent.serializer(BaseEvent.serializer())

    private fun decode(text: String): SocketEvent<BaseEvent> = json.decodeFromString(events, text)

    @Test
    fun actionEventsDecodeTheirPayloadByName() {
        // Payload fields absent from the frame take their defaults.
        val message = decode("""{"action_name":"message","data":{"id":9,"mobile_id":"u-1","text":"hi","date":10}}""")
        assertEquals(MessagePayload(id = 9, mobileId = "u-1", text = "hi", date = 10), (message as ActionEvent).data)
        assertEquals(MessageReadPayload(9), (decode("""{"action_name":"message_read","data":{"id":9}}""") as ActionEvent).data)
        assertEquals(OperatorTypingPayload(true), (decode("""{"action_name":"change operator_typing","data":{"value":true}}""") as ActionEvent).data)
        assertEquals(OperatorChangePayload("Eve", null), (decode("""{"action_name":"change operator","data":{"name":"Eve"}}""") as ActionEvent).data)
        // An action without data decodes with a null payload.
        assertNull((decode("""{"action_name":"message"}""") as ActionEvent).data)
        // An unknown action name throws instead of producing an UnknownEvent.
        assertThrows(IllegalStateException::class.java) { decode("""{"action_name":"dance","data":{}}""") }
    }

    @Test
    fun otherShapesAndErrors() {
        // The event id goes both to the event and to its payload.
        val id = decode("""{"event_id":"e-7","extra":1}""") as IdEvent
        assertEquals("e-7", id.eventId)
        assertEquals("e-7", id.data.eventId)
        assertEquals("pong", (decode("\"pong\"") as SimpleEvent).name)
        assertTrue(decode("""{"other":1}""") is UnknownEvent)
        // A JSON array fits none of the shapes and throws.
        assertThrows(IllegalArgumentException::class.java) { decode("[1,2]") }
    }

    @Test
    fun encodesEventsAsTheServerReadsThem() {
        // A null payload leaves the data key out entirely.
        assertEquals("""{"action_name":"ping"}""", json.encodeToString(events, ActionEvent<BaseEvent>(null, "ping")))
        assertEquals(
            """{"action_name":"change operator","data":{"name":"Eve","avatar":"/e.png"}}""",
            json.encodeToString(events, ActionEvent<BaseEvent>(OperatorChangePayload("Eve", "/e.png"), "change operator")),
        )
        assertEquals("\"pong\"", json.encodeToString(events, SimpleEvent("pong")))
        // The id appears once, although both the event and its payload hold it.
        assertEquals("""{"event_id":"e-1"}""", json.encodeToString(events, IdEvent(EventPayload("e-1"), "e-1")))
    }

    private enum class Mode { ON, OFF }

    @Test
    fun enumAndUnitKinds() {
        // Enum constants are written and read by name.
        val modes = SocketEventSerializer("Mode", Mode.values())
        assertEquals("\"OFF\"", Json.encodeToString(modes, Mode.OFF))
        assertEquals(Mode.ON, Json.decodeFromString(modes, "\"ON\""))
        // A decoder that returns index 2 for an enum with only two constants.
        val outOfRange = object : AbstractDecoder() {
            override val serializersModule = EmptySerializersModule()
            override fun decodeElementIndex(descriptor: SerialDescriptor) = CompositeDecoder.DECODE_DONE
            override fun decodeEnum(enumDescriptor: SerialDescriptor) = 2
        }
        assertThrows(SerializationException::class.java) { modes.deserialize(outOfRange) }
        // Unit is written as an empty object, and any key in it is rejected.
        val unit = SocketEventSerializer(Unit)
        assertEquals("{}", Json.encodeToString(unit, Unit))
        assertEquals(Unit, Json.decodeFromString(unit, "{}"))
        assertThrows(SerializationException::class.java) { Json.decodeFromString(unit, """{"a":1}""") }
    }
}
