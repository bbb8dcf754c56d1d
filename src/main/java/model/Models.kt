/*
 * Holds the types the chat screen shows, and the enums that turn the integer codes stored on
 * MessageDb into states. A message becomes a DownloadItem carrying its local UUID, its server id
 * and its attachments as DownloadRequests, and ChatState carries the operator header.
 */
package model

import kotlinx.datetime.Instant

/** Delivery state of a message or an attachment, by its stored code. */
enum class DownloadState(val code: Int) {
    NEW(0),
    SENT(1),
    DELIVERED(2),
    NOT_DELIVERED(3),
}

/** Read state of a message, by its stored code. */
enum class ReadState(val code: Int) {
    UNREAD(0),
    READ(1),
}

/** Direction of a message, by the code stored as its type. */
enum class ItemLocation(val code: Int) {
    /**
     * The codes are 1 and 2, so a stored type of 0 matches neither direction.
     */
    OUT(1),
    IN(2),
}

/** An attachment as the chat screen shows it; link is a full URL once uploaded. */
data class DownloadRequest(
    val id: Long,
    val fileSize: Int,
    val contentType: String,
    val link: String,
    val originalFileName: String?,
    val status: DownloadState,
)

/** A message as the chat screen shows it: uuid is the local id, id the server's. */
data class DownloadItem(
    val uuid: String,
    val id: Long,
    val read: ReadState,
    val status: DownloadState,
    val text: String?,
    val direction: ItemLocation,
    val date: Instant,
    val attachments: List<DownloadRequest>,
)

/** The operator header: name, avatar URL and whether the operator is typing. */
data class ChatState(
    val name: String,
    val avatar: String?,
    val typing: Boolean = false,
)
