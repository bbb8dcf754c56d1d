// Text helpers that Compose foundation and kotlin-reflect keep private: the code point classes a
// hidden text view's word range grows over, a compound edit command, and an ASCII capital check.
package app.attachment

import androidx.compose.ui.text.input.EditCommand
import androidx.compose.ui.text.input.EditingBuffer

/** Whitespace other than a line break. */
internal fun isWhitespaceExceptNewline(codePoint: Int): Boolean = isWhitespace(codePoint) && codePoint != '\n'.code

internal fun isWhitespace(codePoint: Int): Boolean = Character.isWhitespace(codePoint) || codePoint == 0xA0

internal fun isPunctuation(codePoint: Int): Boolean = when (Character.getType(codePoint).toByte()) {
    Character.CONNECTOR_PUNCTUATION, Character.DASH_PUNCTUATION, Character.START_PUNCTUATION,
    Character.END_PUNCTUATION, Character.INITIAL_QUOTE_PUNCTUATION, Character.FINAL_QUOTE_PUNCTUATION,
    Character.OTHER_PUNCTUATION -> true
    else -> false
}

/** Whether the character at [index] is an ASCII capital. */
internal fun isUpperCaseCharAt(index: Int, text: String): Boolean = text[index] in 'A'..'Z'

/** Several edit commands applied as one. */
internal fun compoundEditCommand(commands: Array<EditCommand>): EditCommand = object : EditCommand {
    override fun applyTo(buffer: EditingBuffer) {
        commands.forEach { it.applyTo(buffer) }
    }
}
