// Material3's CardColors, CardElevation, MenuItemColors and IconButtonColors as the ui kit builds
// them, with colours as packed Longs and dp as Floats; the palette caches are kept per scheme.
package app.ui.kit

import androidx.compose.foundation.interaction.InteractionSource
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composer
import androidx.compose.ui.unit.dp
import runtime.call
import java.util.WeakHashMap

class CardColorSet(val containerColor: Long, val contentColor: Long, val disabledContainerColor: Long, val disabledContentColor: Long)

class ToggleColors(
    val textColor: Long, val leadingIconColor: Long, val trailingIconColor: Long,
    val disabledTextColor: Long, val disabledLeadingIconColor: Long, val disabledTrailingIconColor: Long,
)

class IconButtonColorSet(val containerColor: Long, val contentColor: Long, val disabledContainerColor: Long, val disabledContentColor: Long)

class CardElevationSet(
    val defaultElevation: Float, private val pressedElevation: Float, private val focusedElevation: Float,
    private val hoveredElevation: Float, private val draggedElevation: Float, val disabledElevation: Float,
) {
    /** The shadow elevation, animated between the interaction states as Material3's card does it. */
    fun elevationState(enabled: Boolean, interactionSource: InteractionSource?, composer: Composer, changed: Int) = composer.call {
        CardDefaults.cardElevation(defaultElevation.dp, pressedElevation.dp, focusedElevation.dp, hoveredElevation.dp, draggedElevation.dp, disabledElevation.dp)
            .shadowElevation(enabled, interactionSource)
    }
}

/**
 * Each cache is a weak map keyed by the scheme, whereas Material3 keeps its cached card, menu item
 * and icon button defaults in internal fields on the ColorScheme object itself.
 */
private val cardColors = WeakHashMap<ColorScheme, CardColorSet>()
private val toggleColors = WeakHashMap<ColorScheme, ToggleColors>()
private val iconButtonColors = WeakHashMap<ColorScheme, IconButtonColorSet>()

var ColorScheme.cachedCardColors: CardColorSet?
    get() = cardColors[this]
    set(value) {
        cardColors[this] = value
    }

var ColorScheme.cachedToggleColors: ToggleColors?
    get() = toggleColors[this]
    set(value) {
        toggleColors[this] = value
    }

var ColorScheme.cachedIconButtonColors: IconButtonColorSet?
    get() = iconButtonColors[this]
    set(value) {
        iconButtonColors[this] = value
    }
