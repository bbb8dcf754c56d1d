// Material3's composables as the chat screen's compiled code calls them, with the Composer, the
// changed flags and a defaults mask: Icon (painter, vector), Text, Surface, SnackbarHost,
// DropdownMenuItem and ListItem. Colours and text units come packed in Longs; bit i of a defaults
// mask leaves parameter i at its default.
package material

import runtime.call
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.contentColorFor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp

private fun given(defaults: Int, index: Int) = defaults and (1 shl index) == 0

private fun color(value: Long) = Color(value.toULong())

@Suppress("UNCHECKED_CAST")
private fun slot(content: Any?) = content as (@Composable () -> Unit)?

object Material {
    fun icon(painter: Painter, description: String?, modifier: Modifier?, tint: Long, composer: Composer, changed: Int, defaults: Int) =
        composer.call {
            Icon(painter, description, modifier ?: Modifier, if (given(defaults, 3)) color(tint) else LocalContentColor.current)
        }

    fun icon(vector: ImageVector, description: String?, modifier: Modifier?, tint: Long, composer: Composer, changed: Int, defaults: Int) =
        composer.call {
            Icon(vector, description, modifier ?: Modifier, if (given(defaults, 3)) color(tint) else LocalContentColor.current)
        }

    fun text(
        text: String, modifier: Modifier?, color: Long, fontSize: Long, fontStyle: FontStyle?, fontWeight: FontWeight?,
        fontFamily: FontFamily?, letterSpacing: Long, textDecoration: TextDecoration?, textAlign: TextAlign?,
        lineHeight: Long, overflow: Int, softWrap: Boolean, maxLines: Int, minLines: Int,
        onTextLayout: ((TextLayoutResult) -> Unit)?, style: TextStyle?, composer: Composer, changed: Int, changed1: Int,
        defaults: Int,
    ) = composer.call {
        fun unit(index: Int, value: Long) = if (given(defaults, index)) TextUnit(value) else TextUnit.Unspecified
        Text(
            text, modifier ?: Modifier, if (given(defaults, 2)) color(color) else Color.Unspecified, unit(3, fontSize),
            fontStyle, fontWeight, fontFamily, unit(7, letterSpacing), textDecoration, textAlign, unit(10, lineHeight),
            if (given(defaults, 11)) TextOverflow(overflow) else TextOverflow.Clip, !given(defaults, 12) || softWrap,
            if (given(defaults, 13)) maxLines else Int.MAX_VALUE, if (given(defaults, 14)) minLines else 1,
            onTextLayout, if (given(defaults, 16) && style != null) style else LocalTextStyle.current,
        )
    }

    fun surface(
        modifier: Modifier?, shape: Shape?, color: Long, contentColor: Long, tonalElevation: Float, shadowElevation: Float,
        content: Any, composer: Composer, changed: Int, defaults: Int,
    ) = composer.call {
        val surface = if (given(defaults, 2)) color(color) else MaterialTheme.colorScheme.surface
        Surface(
            modifier ?: Modifier, shape ?: RectangleShape, surface,
            if (given(defaults, 3)) color(contentColor) else contentColorFor(surface),
            if (given(defaults, 4)) tonalElevation.dp else 0.dp, if (given(defaults, 5)) shadowElevation.dp else 0.dp,
            content = slot(content)!!,
        )
    }

    // The snackbar argument is ignored, so Material3's SnackbarHost always draws its default
    // Snackbar for each message.
    fun snackbarHost(hostState: SnackbarHostState, modifier: Modifier?, snackbar: Any?, composer: Composer, changed: Int) =
        composer.call { SnackbarHost(hostState, modifier ?: Modifier) }

    // The colors, contentPadding and interactionSource arguments are ignored, so Material3's
    // defaults apply and the item is always enabled.
    fun dropdownMenuItem(
        text: Any, onClick: Function0<*>, modifier: Modifier?, leadingIcon: Any?, trailingIcon: Any?, colors: Any?,
        contentPadding: Any?, interactionSource: Any?, composer: Composer, changed: Int,
    ) = composer.call {
        DropdownMenuItem(slot(text)!!, { onClick() }, modifier ?: Modifier, slot(leadingIcon), slot(trailingIcon))
    }

    fun listItem(
        headline: Any, modifier: Modifier?, overline: Any?, supporting: Any?, leading: Any?, trailing: Any?,
        tonalElevation: Float, shadowElevation: Float, composer: Composer, changed: Int,
    ) = composer.call {
        ListItem(
            slot(headline)!!, modifier ?: Modifier, slot(overline), slot(supporting), slot(leading), slot(trailing),
            tonalElevation = tonalElevation.dp, shadowElevation = shadowElevation.dp,
        )
    }
}
