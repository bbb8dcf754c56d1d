/*
 * Runs when the user sends. It snapshots the pending caption and the attachment list, and for each
 * attachment with a content URI it records that URI in DownloadRegistry against its display name
 * and size. It then clears the input, calls onDone and launches the upload in scope, with
 * textState as the busy flag.
 */
package app.chat2

import android.content.Context
import android.provider.OpenableColumns
import androidx.compose.runtime.MutableState
import app.chat.ChatClient
import app.media.AttachmentMeta
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Cache attachment metadata and start uploads when the user sends. */
internal class AttachmentMetadataLoader(
	private val attachments: List<AttachmentMeta>,
	private val onDone: () -> Unit,
	private val scope: CoroutineScope,
	private val pendingMessage: MutableState<String>,
	private val context: Context,
	private val uploader: ChatClient,
	private val textState: MutableState<Boolean>,
) : () -> Unit {
	override fun invoke() {
		// Read before the field is cleared below, so the upload still gets the typed caption.
		val text = pendingMessage.value
		val sent = attachments.toList()
		// remember which content URI belongs to each file name and size
		sent.forEach { meta ->
			val uri = meta.uri ?: return@forEach
			val cursor = context.contentResolver.query(
				uri,
				arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE),
				null, null, null,
			)
			val info = cursor?.use { c ->
				if (c.moveToFirst()) {
					// getColumnIndexOrThrow throws if the provider lacks the column, while an
					// empty cursor just skips this attachment.
					val name = c.getString(c.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME))
					val size = c.getLong(c.getColumnIndexOrThrow(OpenableColumns.SIZE))
					Pair(name, size)
				} else null
			}
			if (info != null) {
				DownloadRegistry.key(info.first, info.second)?.let { DownloadRegistry.uris[it] = uri }
			}
		}
		pendingMessage.value = ""
		onDone()
		scope.launch {
			uploadAttachments(sent, uploader, text, textState, context)
		}
	}
}
