// Code point and identifier helpers, merged under one R8 name from Compose foundation (B, A, y) and
// kotlin-reflect (z, L), private there.
package h9

object a_2 {
    /** Whitespace other than a line break. */
    fun B(codePoint: Int): Boolean = A(codePoint) && codePoint != '\n'.code

    fun A(codePoint: Int): Boolean = Character.isWhitespace(codePoint) || codePoint == 0xA0

    fun y(codePoint: Int): Boolean = when (Character.getType(codePoint).toByte()) {
        Character.CONNECTOR_PUNCTUATION, Character.DASH_PUNCTUATION, Character.START_PUNCTUATION,
        Character.END_PUNCTUATION, Character.INITIAL_QUOTE_PUNCTUATION, Character.FINAL_QUOTE_PUNCTUATION,
        Character.OTHER_PUNCTUATION -> true
        else -> false
    }

    /** Whether the character at [index] is an ASCII capital. */
    fun z(index: Int, text: String): Boolean = text[index] in 'A'..'Z'

    /** Lowers ASCII capitals only. */
    fun L(text: String): String = buildString { text.forEach { append(if (it in 'A'..'Z') it + 32 else it) } }
}
