package app.chat2

import android.content.Context
import androidx.compose.runtime.MutableState
import app.chat.ChatClient
import app.media.AttachmentMeta

/**
 * Sends the caption alone when there are no attachments. Otherwise it sends one message per
 * attachment, each copied to cache, with the caption only on the first. busyState stays true
 * throughout and is reset even on failure.
 */
internal suspend fun uploadAttachments(
	attachments: List<AttachmentMeta>,
	uploadService: ChatClient,
	initialCaption: String,
	busyState: MutableState<Boolean>,
	appContext: Context,
) {
	busyState.value = true
	try {
		if (attachments.isEmpty()) {
			uploadService.createMessage(initialCaption)
		} else {
			attachments.forEachIndexed { i, meta ->
				val caption = if (i == 0) initialCaption else ""
				val file = meta.copyToCache(appContext)
				uploadService.createMessageWithAttachment(caption, file)
			}
		}
	} finally {
		busyState.value = false
	}
}
