// The bodies Material3 keeps to itself that the ui kit's card, menu and icon button hand on: the
// card's column, the clickable surface, the menu's content and position, the menu row.
@file:Suppress("DEPRECATION_ERROR", "DEPRECATION")

package app.ui.kit

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.ScrollState
import androidx.compose.material.ripple.RippleAlpha
import androidx.compose.material.ripple.RippleTheme
import androidx.compose.material3.DropdownMenuContent
import androidx.compose.material3.DropdownMenuItemContent
import androidx.compose.material3.LocalAbsoluteTonalElevation
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.MenuDefaults
import androidx.compose.material3.MenuItemColors
import androidx.compose.material3.Surface
import androidx.compose.material3.internal.DropdownMenuPositionProvider
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.material3.ripple
import androidx.compose.material3.surfaceColorAtElevation
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SkippableUpdater
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.dp
import presets.Presets
import graphics.ColorValue
import runtime.call

internal typealias MenuPositionProvider = DropdownMenuPositionProvider

internal fun MenuPositionProvider(offset: Long, density: Density, onPositionCalculated: (IntRect, IntRect) -> Unit) =
    DropdownMenuPositionProvider(DpOffset(offset), density, onPositionCalculated = onPositionCalculated)

/** A ComposableLambda's column content, called through its own invoke. */
internal fun Any.columnContent(): @Composable ColumnScope.() -> Unit = { (this@columnContent as ComposableLambda)(this, currentComposer, 0) }

/** The card's body: its content in a Column (0 the card, 1 the clickable card). */
class ContentLambda(private val content: Any, private val index: Int) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) = composer.call { Column(content = content.columnContent()) }
}

object Surfaces {
    val tonalElevationLocal = LocalAbsoluteTonalElevation

    fun surface(
        modifier: Modifier, shape: Shape, color: Long, contentColor: Long, tonalElevation: Float, shadowElevation: Float,
        content: Any, composer: Composer, changed: Int, defaults: Int,
    ) = composer.call {
        // defaults is ignored: every slot takes the value passed and border is always null, while
        // Material3's Surface falls back to its own defaults for slots left out.
        Surface(modifier, shape, ColorValue(color), ColorValue(contentColor), tonalElevation.dp, shadowElevation.dp, null, content.composable())
    }
}

/** The clickable surface's box: minimum touch size, shadow, the colour at its elevation, clip and click. */
class ClickableSurfaceContent(
    private val modifier: Modifier, private val shape: Shape, private val color: Long, private val absoluteElevation: Float,
    private val source: MutableInteractionSource, private val enabled: Boolean, private val onClick: () -> Unit,
    private val shadowElevation: Float, private val body: Any,
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) = composer.call {
        val scheme = MaterialTheme.colorScheme
        val background = ColorValue(color).let { if (it == scheme.surface) scheme.surfaceColorAtElevation(absoluteElevation.dp) else it }
        // No border is drawn; Material3's clickable surface draws an optional border between its
        // shadow and its background.
        Box(
            modifier.minimumInteractiveComponentSize()
                .shadow(shadowElevation.dp, shape, clip = false)
                .background(background, shape)
                .clip(shape)
                .clickable(source, ripple(), enabled, onClick = onClick),
            propagateMinConstraints = true,
        ) { body.composable()() }
    }
}

/** The open menu: Material3's menu surface, scaled and faded by the transition, its column scrolling. */
class MenuContent(
    private val transition: MutableTransitionState<Boolean>, private val origin: MutableState<TransformOrigin>, private val scrollState: ScrollState,
    private val modifier: Modifier, private val content: Any, private val index: Int,
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) = composer.call {
        // Shape, container colour and elevations are always MenuDefaults' and no border is drawn;
        // Material3's DropdownMenu passes the caller's values here, with these as defaults.
        DropdownMenuContent(
            modifier, transition, origin, scrollState, MenuDefaults.shape, MenuDefaults.containerColor,
            MenuDefaults.TonalElevation, MenuDefaults.ShadowElevation, null, content.columnContent(),
        )
    }
}

/** The menu row, with the call site's constant text and the label in the leading slot. */
object ToggleImpl {
    fun toggle(
        onClick: () -> Unit, modifier: Modifier, label: Function2<*, *, *>, trailingIcon: Function2<*, *, *>?, enabled: Boolean,
        colors: ToggleColors, insets: PaddingValues, source: MutableInteractionSource, composer: Composer, changed: Int,
    ) = composer.call {
        val itemColors = with(colors) {
            MenuItemColors(
                ColorValue(textColor), ColorValue(leadingIconColor), ColorValue(trailingIconColor),
                ColorValue(disabledTextColor), ColorValue(disabledLeadingIconColor), ColorValue(disabledTrailingIconColor),
            )
        }
        DropdownMenuItemContent(Presets.defaultContent.composable(), onClick, modifier, label.composable(), trailingIcon?.composable(), enabled, itemColors, insets, source)
    }
}

object LayoutHelpers {
    fun materialize(changed: Int, skippable: ComposableLambda, updater: SkippableUpdater<*>, composer: Composer, key: Int) {
        skippable(updater, composer, changed)
        composer.startReplaceableGroup(key)
    }
}

object RippleDefaults {
    /** The ripple takes the content colour and the kit's alphas. */
    val theme = object : RippleTheme {
        @Composable
        override fun defaultColor() = LocalContentColor.current

        @Composable
        override fun rippleAlpha(): RippleAlpha = ComposeComponents.rippleAlpha
    }
}
