/*
 * Models socket frames as a sealed hierarchy of four shapes. SocketEventSerializer builds them,
 * decoding action data through a serializer the caller passes in. Action data are the serializable
 * BaseEvent subclasses: a message, a read notice, an operator typing flag and an operator change.
 * EventPayload carries only the event id of an IdEvent.
 */
package events

import app.socket.event.SocketEventSerializer
import chat.network.models.AttachmentDto
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/** One socket frame: an action with data, a bare name, an event id or an object of neither. */
sealed class SocketEvent<out T> {
    companion object {
        /** The event serializer, with [dataSerializer] for the data of action events. */
        @Suppress("UNCHECKED_CAST")
        fun <T> serializer(dataSerializer: KSerializer<T>): KSerializer<SocketEvent<T>> =
            SocketEventSerializer(dataSerializer) as KSerializer<SocketEvent<T>>
    }
}

/**
 * method is only another name for name.
 */
class SimpleEvent(val name: String) : SocketEvent<Nothing>() {
    val method: String get() = name
}

/**
 * data may be null: SocketClient sends the chats action with no data.
 */
class ActionEvent<out T>(val data: T?, val actionName: String) : SocketEvent<T>()

class IdEvent(val data: EventPayload, val eventId: String) : SocketEvent<Nothing>()

class UnknownEvent(val jsonObject: JsonObject) : SocketEvent<Nothing>()

/** The data of an action event. */
@Serializable
sealed class BaseEvent

@Serializable
data class EventPayload(
    @SerialName("event_id")
    val eventId: String,
)

/**
 * date is the only field without a default, so a message frame without it fails to decode. A null
 * attachments list makes MessageDb.replaceAttachments keep the stored attachments, while an empty
 * list clears them.
 */
@Serializable
data class MessagePayload(
    @SerialName("id")
    val id: Long? = null,
    @SerialName("mobile_id")
    val mobileId: String? = null,
    @SerialName("text")
    val text: String? = null,
    @SerialName("date")
    val date: Int,
    @SerialName("updated_date")
    val updatedDate: Int? = null,
    @SerialName("type")
    val type: Int? = null,
    @SerialName("attachments")
    val attachments: List<AttachmentDto>? = null,
) : BaseEvent()

@Serializable
data class MessageReadPayload(
    @SerialName("id")
    val id: Long,
) : BaseEvent()

@Serializable
data class OperatorTypingPayload(
    @SerialName("value")
    val value: Boolean,
) : BaseEvent()

@Serializable
data class OperatorChangePayload(
    @SerialName("name")
    val name: String,
    @SerialName("avatar")
    val avatar: String? = null,
) : BaseEvent()
