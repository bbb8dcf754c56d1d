/*
 * Checks the JSON shape of the network DTOs with the default Json instance. roundTrip encodes a
 * value, compares its top-level keys with the expected set and decodes it back to an equal value;
 * missing asserts that decoding a shape without a required key throws. Default Json omits
 * properties equal to their defaults and rejects unknown keys, so a key set shows which fields
 * have defaults, e.g. ApiError("x") encodes only "error". The start response and the upload result
 * need special cases: custom_fields is written even when null, and an upload result is one entry
 * keyed by the file name.
 */
package wire

import chat.network.models.ApiError
import chat.network.models.ApiInternalError
import chat.network.models.AttachmentDto
import chat.network.models.ChatCenterDto
import chat.network.models.ClientFieldDto
import chat.network.models.FileContentDto
import chat.network.models.InboxRequestDto
import chat.network.models.InboxResultDto
import chat.network.models.MessageDto
import chat.network.models.MessagesDto
import chat.network.models.OperatorDto
import chat.network.models.ReadRequestDto
import chat.network.models.SendClientParamsRequestDto
import chat.network.models.SendClientParamsResponseDto
import chat.network.models.StartResponseDto
import kotlinx.serialization.KSerializer
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test

class DtoJsonTest {
    /**
     * The default instance: defaults are not encoded, nulls without a default are written, and
     * unknown keys are rejected.
     */
    private val json = Json

    /** Encodes [value], checks its keys, and decodes it back to an equal value. */
    private fun <T> roundTrip(serializer: KSerializer<T>, value: T, vararg keys: String): JsonObject {
        val text = json.encodeToString(serializer, value)
        val obj = json.parseToJsonElement(text).jsonObject
        // Compared as sets, so an extra key fails just as a missing one does, while key order is
        // ignored.
        assertEquals(keys.toSet(), obj.keys)
        assertEquals(value, json.decodeFromString(serializer, text))
        return obj
    }

    private fun missing(serializer: KSerializer<*>, text: String) {
        assertThrows(SerializationException::class.java) { json.decodeFromString(serializer, text) }
    }

    @Test
    fun errorsUseTheServerKeys() {
        roundTrip(ApiError.serializer(), ApiError("bad token", 401, false), "error", "code", "success")
        // The error key is present but null, and the other fields take their null defaults.
        val decoded = json.decodeFromString(ApiError.serializer(), """{"error":null}""")
        assertEquals(ApiError(null, null, null), decoded)
        roundTrip(ApiError.serializer(), ApiError("x"), "error")
        // "error" has no default, so a body with only a code cannot be decoded.
        assertThrows(MissingFieldException::class.java) {
            json.decodeFromString(ApiError.serializer(), """{"code":500}""")
        }
        roundTrip(ApiInternalError.serializer(), ApiInternalError(502), "status", "error")
        // statusMessage turns 502 into the text that the repository reports.
        assertEquals("Server is unavailable", ApiInternalError(502).statusMessage)
    }

    @Test
    fun requestsAndResultsUseSnakeCaseKeys() {
        val attachment = AttachmentDto(7, 1536, "image/png", "/files/a.png", "a.png")
        roundTrip(AttachmentDto.serializer(), attachment, "id", "file_size", "content_type", "link", "original_file_name")
        // id, link and original_file_name are absent here.
        missing(AttachmentDto.serializer(), """{"file_size":1,"content_type":"a/b"}""")
        roundTrip(
            InboxRequestDto.serializer(), InboxRequestDto("w", "c", "hi", listOf(attachment), "uuid-1"),
            "widget_token", "client_id", "body", "attachments", "remote_id",
        )
        missing(InboxRequestDto.serializer(), """{"widget_token":"w","client_id":"c","body":"b"}""")
        roundTrip(InboxResultDto.serializer(), InboxResultDto(true), "success")
        missing(InboxResultDto.serializer(), "{}")
        roundTrip(ReadRequestDto.serializer(), ReadRequestDto("w", "c"), "widget_token", "client_id")
        missing(ReadRequestDto.serializer(), """{"widget_token":"w"}""")
        val params = SendClientParamsRequestDto("w", "c", mapOf("name" to "Ann", "phone" to "+1"))
        val obj = roundTrip(SendClientParamsRequestDto.serializer(), params, "widget_token", "client_id", "data")
        // The data map becomes a nested object with one key per entry, two here.
        assertEquals(2, obj["data"]!!.jsonObject.size)
        missing(SendClientParamsRequestDto.serializer(), """{"widget_token":"w","client_id":"c"}""")
        // The response has no fields: it encodes to an empty object and decodes from one.
        assertEquals("{}", json.encodeToString(SendClientParamsResponseDto.serializer(), SendClientParamsResponseDto()))
        json.decodeFromString(SendClientParamsResponseDto.serializer(), "{}")
    }

    @Test
    fun messagesWithAndWithoutOperator() {
        val message = MessageDto(5, "uuid-5", null, "hello", 1700000000, 1, 2, 2)
        val withOperator = MessagesDto(ChatCenterDto(true), listOf(message), OperatorDto("Eve", "/a.png"))
        assertEquals(withOperator, json.decodeFromString(MessagesDto.serializer(), json.encodeToString(MessagesDto.serializer(), withOperator)))
        // The operator key may be absent; it then decodes to null.
        val bare = json.decodeFromString(MessagesDto.serializer(), """{"chatCenter":{"status":false},"messages":[]}""")
        assertNull(bare.operator)
        roundTrip(OperatorDto.serializer(), OperatorDto("Eve", "/a.png"), "name", "avatar")
        // Without an avatar only the name is written, so avatar has a default.
        roundTrip(OperatorDto.serializer(), OperatorDto("Eve"), "name")
        missing(OperatorDto.serializer(), """{"avatar":"/a.png"}""")
    }

    @Test
    fun startResponseNeedsCustomFieldsKey() {
        // A label map may hold null values.
        val field = ClientFieldDto(3, mapOf("en" to "Order", "ru" to null), "text", "")
        roundTrip(
            StartResponseDto.serializer(), StartResponseDto("key-1", ChatCenterDto(true), 4, listOf(field)),
            "client_key", "chat_center", "active_channel", "custom_fields",
        )
        // custom_fields is still written when null, so it has no default and must appear in every
        // response.
        roundTrip(StartResponseDto.serializer(), StartResponseDto("key-2", ChatCenterDto(false), 0, null),
            "client_key", "chat_center", "active_channel", "custom_fields")
        val noFields = """{"client_key":"k","chat_center":{"status":true},"active_channel":1}"""
        // The exception names exactly the one absent key.
        val e = assertThrows(MissingFieldException::class.java) { json.decodeFromString(StartResponseDto.serializer(), noFields) }
        assertEquals(listOf("custom_fields"), e.missingFields)
        // client_key is absent here.
        missing(StartResponseDto.serializer(), """{"chat_center":{"status":true},"active_channel":1,"custom_fields":null}""")
    }

    @Test
    fun uploadResultIsOneEntryWithQuotedValue() {
        val text = json.encodeToString(FileContentDto.serializer(), FileContentDto("a b.png", "/upload/1/a_b.png"))
        // The file name is the key, and the path is itself a JSON string inside the value, so its
        // quotes are escaped.
        assertEquals("""{"a b.png":"\"/upload/1/a_b.png\""}""", text)
        val read = json.decodeFromString(FileContentDto.serializer(), text)
        assertEquals("a b.png", read.fileName)
        assertEquals("/upload/1/a_b.png", read.contentPath)
        // An empty object has no entry to read, which ends in NoSuchElementException rather than a
        // SerializationException.
        assertThrows(NoSuchElementException::class.java) { json.decodeFromString(FileContentDto.serializer(), "{}") }
    }
}
