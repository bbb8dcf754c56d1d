// Material3, runtime and UI names as the ui kit reads them: the theme's types and locals, packed
// colours and the internal elements it names, each handed on to the library.
package app.ui.kit

import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.foundation.layout.WindowInsetsHolder
import androidx.compose.runtime.CompositionScopedCoroutineScopeCanceller
import kotlinx.coroutines.CoroutineScope
import androidx.compose.material3.BottomSheetDefaults
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.LocalColorScheme
import androidx.compose.material3.LocalShapes
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.LocalTypography
import androidx.compose.material3.MenuDefaults
import androidx.compose.material3.MinimumInteractiveModifier
import androidx.compose.material3.SheetState
import androidx.compose.material3.SheetValue
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.contentColorFor
import androidx.compose.material3.fromToken
import androidx.compose.material3.internal.AnchoredDraggableState
import androidx.compose.material3.internal.DraggableAnchors
import androidx.compose.material3.surfaceColorAtElevation
import androidx.compose.material3.tokens.ColorSchemeKeyTokens
import androidx.compose.material3.tokens.ShapeKeyTokens
import androidx.compose.material3.value
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.SecureFlagPolicy
import pointer.PointerHandler
import graphics.ColorValue
import graphics.packed
import runtime.call
import java.util.UUID

/**
 * Hands Material3, runtime and UI values to the kit in the forms it reads. Colours come as packed
 * longs, transition and snackbar state as State objects, and sheet state as factories and savers;
 * internal elements and defaults are mostly taken straight from the library.
 */
val TransformOrigin.Companion.ZERO: Long get() = 0L
val Color.Companion.TRANSPARENT: Long get() = Transparent.packed
val Color.Companion.UNSPECIFIED: Long get() = Unspecified.packed
fun Color.Companion.withAlpha(color: Long, alpha: Float) = ColorValue(color).copy(alpha = alpha).packed
fun Color.Companion.withAlpha(color: Color, alpha: Float) = color.copy(alpha = alpha)
fun Color.Companion.same(first: Long, second: Long) = first == second
internal val MinimumInteractiveModifier.a get() = this

val <S> MutableTransitionState<S>.target: MutableState<S>
    get() = object : MutableState<S> {
        override var value: S
            get() = targetState
            set(value) {
                targetState = value
            }

        override fun component1() = value
        override fun component2(): (S) -> Unit = { value = it }
    }

val <S> MutableTransitionState<S>.current: State<S>
    get() = object : State<S> {
        override val value get() = currentState
    }

val SnackbarHostState.current: State<SnackbarData?>
    get() = object : State<SnackbarData?> {
        override val value get() = currentSnackbarData
    }

internal val SheetState.dragState get() = anchoredDraggableState
internal fun <T> AnchoredDraggableState<T>.anchors() = anchors
internal val DraggableAnchors<SheetValue>.positions get() = SheetValue.entries.filter { hasAnchorFor(it) }.associateWith { positionOf(it) }

/**
 * A pointerInput keyed on both keys restarts its handler when either key changes, but this one
 * restarts only on key1, because key2 and defaults are ignored.
 */
fun SuspendPointerInputElement(key1: Any?, key2: Any?, handler: PointerHandler, defaults: Int): Modifier = Modifier.pointerInput(key1, handler.block)
fun ClearAndSetSemanticsElement(): Modifier = Modifier.clearAndSetSemantics {}

object TextStyleLocal {
    val local = LocalTextStyle
}

object TypeScaleLocal {
    val local = LocalTypography
}

object InteractiveDefaults {
    val enforcement = Unit
}

object ShapeLookup {
    val localShapes = LocalShapes

    /** The index is ShapeKeyTokens' 1-based position: 2 CornerExtraLargeTop, 5 CornerFull. */
    fun shapeFor(index: Int, composer: Composer) = composer.call { ShapeKeyTokens.entries[index - 1].value }
}

/** Colour roles are ColorSchemeKeyTokens' 1-based positions; colours come back packed. */
object PaletteHelpers {
    val localPalette = LocalColorScheme

    fun fromRole(palette: ColorScheme, role: Int) = palette.fromToken(ColorSchemeKeyTokens.entries[role - 1]).packed

    fun contentColorFor(palette: ColorScheme, color: Long) = palette.contentColorFor(ColorValue(color)).packed

    fun surfaceAt(palette: ColorScheme, elevation: Float) = palette.surfaceColorAtElevation(elevation.dp).packed

    fun currentContentColorFor(color: Long, composer: Composer) = composer.call { contentColorFor(ColorValue(color)) }.packed

    fun roleColor(role: Int, composer: Composer) = composer.call { fromRole(LocalColorScheme.current, role) }
}

object ToggleDefaults {
    val insets = MenuDefaults.DropdownMenuItemContentPadding
}

object SheetDefaults {
    val maxWidth = BottomSheetDefaults.SheetMaxWidth.value
    val elevation = BottomSheetDefaults.Elevation.value
}

object DragHandles {
    val defaultHandle: Function2<Composer, Int, Unit> = { composer, _ -> composer.call { BottomSheetDefaults.DragHandle() } }
}

object MessageDefaults {
    val content: Function3<SnackbarData, Composer, Int, Unit> = { data, composer, _ -> composer.call { Snackbar(data) } }
}

object SheetIds {
    val generator: () -> UUID = { UUID.randomUUID() }
}

object SheetConfirm {
    val always: (SheetValue) -> Boolean = { true }
}

object SheetThresholds {
    val positional = Unit
}

object SheetSaving {
    val save: (Any?, SheetState) -> SheetValue = { _, state -> state.currentValue }
}

class SheetRestore(private val skipPartiallyExpanded: Boolean, private val density: androidx.compose.ui.unit.Density, private val confirm: (SheetValue) -> Boolean) : (SheetValue) -> SheetState {
    override fun invoke(value: SheetValue) = SheetState(skipPartiallyExpanded, density, value, confirm, false)
}

class SheetStateFactory(
    private val skipPartiallyExpanded: Boolean, private val density: androidx.compose.ui.unit.Density, private val initialValue: SheetValue,
    private val confirm: (SheetValue) -> Boolean, private val skipHiddenState: Boolean,
) : () -> SheetState {
    override fun invoke() = SheetState(skipPartiallyExpanded, density, initialValue, confirm, skipHiddenState)
}

@Suppress("UNCHECKED_CAST")
internal fun Any.composable() = this as @Composable () -> Unit

internal val WindowInsetsHolder.bars get() = systemBars
internal val CompositionScopedCoroutineScopeCanceller.scope: CoroutineScope get() = coroutineScope
