/*
 * Renders one chat message as a padded card: image attachments first as inline previews, then
 * every other attachment as a file row, then the caption if it is non-empty. The caption becomes
 * annotated text where each web URL is underlined, tinted and tagged "URL". Its layout is written
 * into linkState, which the pointer handler reads to find which character, and so which link, a
 * touch landed on.
 */
package app.chat2

import android.util.Patterns
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.BasicText
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import app.attachment.AttachmentFileItem
import app.attachment.AttachmentPreview
import model.DownloadItem as ChatMessage

@Composable
internal fun ColumnScope.AttachmentCardContent(
	message: ChatMessage,
	isCompact: Boolean,
	textColor: Color,
	linkHandler: UriHandler,
	linkColor: Color,
	linkState: MutableState<TextLayoutResult?>,
) {
	Column(
		modifier = Modifier.padding(
			start = 14.dp,
			end = 14.dp,
			top = 10.dp,
			bottom = 10.dp,
		)
	) {
		// Inline preview for all image attachments
		message.attachments
			.filter { it.contentType.startsWith("image/") }
			.forEach {
				AttachmentPreview(it, false, Modifier)
				Spacer(modifier = Modifier.height(2.dp))
			}

		// Metadata display for non-image attachments
		message.attachments
			.filter { !it.contentType.startsWith("image/") }
			.forEach {
				AttachmentFileItem(it, isCompact)
				Spacer(modifier = Modifier.height(2.dp))
			}

		// Caption text
		val text = message.text
		if (!text.isNullOrEmpty()) {
			// Rebuilt only when text changes, so a new linkColor alone keeps the cached string.
			// Example: "see example.com now" gives "see ", then a tagged "example.com", then "
			// now".
			val annotated = remember(text) {
				buildAnnotatedString {
					val m = Patterns.WEB_URL.matcher(text)
					var last = 0
					while (m.find()) {
						val s = m.start(); val e = m.end()
						append(text.substring(last, s))
						val url = text.substring(s, e)
						pushStringAnnotation("URL", url)
						pushStyle(
							SpanStyle(
								color = linkColor,
								textDecoration = TextDecoration.Underline,
							)
						)
						append(url)
						// Pops the style and then the annotation, in reverse order of the pushes,
						// so the plain text that follows gets neither.
						pop(); pop()
						last = e
					}
					// Appends whatever follows the last match, or the whole text when no URL was
					// found.
					append(text.substring(last))
				}
			}
			BasicText(
				text = annotated,
				modifier = Modifier.pointerInput(annotated) {
					awaitEachGesture {
						observeLinkPreview(linkHandler, linkState, annotated)
					}
				},
				style = MaterialTheme.typography.bodyLarge.copy(color = textColor),
				onTextLayout = { res -> linkState.value = res },
			)
		}
	}
}
