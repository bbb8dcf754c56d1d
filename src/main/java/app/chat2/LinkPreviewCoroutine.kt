package app.chat2

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.changedToUp
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult

/**
 * Handles one gesture on caption text. It maps the first touch to a character offset using the
 * stored layout and looks up a "URL" annotation there. With no layout or no link it returns
 * without consuming, which leaves the touch to other handlers.
 */
internal suspend fun AwaitPointerEventScope.observeLinkPreview(
	linkClickHandler: UriHandler,
	layoutState: MutableState<TextLayoutResult?>,
	annotatedText: AnnotatedString,
) {
	val handle = awaitFirstDown()
	val points = layoutState.value?.getOffsetForPosition(handle.position)
	val url = points
		?.let { annotatedText.getStringAnnotations("URL", it, it) }
		?.firstOrNull()
		?.item
		?: return
	handle.consume()
	// open the link once the pointer is released; stop when no pointer is pressed anymore
	while (true) {
		val event = awaitPointerEvent(PointerEventPass.Main)
		// changedToUp ignores consumed changes, so a release taken by another handler ends the
		// loop through the next check without opening the link.
		if (event.changes.any { it.changedToUp() }) {
			linkClickHandler.openUri(url)
			return
		}
		if (event.changes.none { it.pressed }) return
	}
}
