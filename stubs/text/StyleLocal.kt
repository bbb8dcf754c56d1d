// A TextStyle composition local with its default.
package text

import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.structuralEqualityPolicy
import androidx.compose.ui.text.TextStyle

class DefaultStyle : () -> TextStyle {
    override fun invoke() = TextStyle.Default
}

fun StyleLocal(default: () -> TextStyle) = compositionLocalOf(structuralEqualityPolicy(), default)
