package app.socket.event

import chat.network.models.FileContentDto

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

class StringPairSerializer : KSerializer<FileContentDto> {

    /**
     * The pair is described as a map from String to String.
     */
    override val descriptor: SerialDescriptor =
        MapSerializer(String.serializer(), String.serializer()).descriptor

    // Reads the first entry of a JSON object as the pair.
    override fun deserialize(
        decoder: Decoder
    ): FileContentDto {
        require(decoder is JsonDecoder)
        // An empty object throws NoSuchElementException. Entries after the first are ignored.
        val entry = decoder.decodeJsonElement().jsonObject.entries.first()
        val key = entry.key
        // The value's content is parsed again as JSON, so it must itself be a quoted JSON string,
        // e.g. "\"x\"".
        val value = decoder.json.decodeFromString(String.serializer(), entry.value.jsonPrimitive.content)
        return FileContentDto(key, value)
    }

    // Writes the pair as a one-entry object whose value is the JSON text of the string, as
    // deserialize reads it.
    override fun serialize(encoder: Encoder, value: FileContentDto) {
        require(encoder is JsonEncoder)
        val content = encoder.json.encodeToString(String.serializer(), value.contentPath)
        encoder.encodeJsonElement(JsonObject(mapOf(value.fileName to JsonPrimitive(content))))
    }

}
