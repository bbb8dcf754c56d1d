/*
 * Puts the kit's components together as an app would, calling ComposeComponents directly with
 * explicit composer and flag arguments, the way compiled composables take them. KitState records
 * what each control did, and its snapshot-state writes also recompose the example: menuOpen shows
 * the popup, and sheetOpen composes the sheet. The column, block and slot helpers cast ordinary
 * composable lambdas to the parameter types the kit declares.
 */
package kit

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ModalBottomSheetProperties
import androidx.compose.material3.Shapes
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.Typography
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.ui.window.PopupProperties
import app.ui.kit.ComposeComponents
import app.ui.kit.IconButtonColorSet
import app.ui.kit.ToggleColors
import com.madbrains.ekomobile.R
import kotlinx.coroutines.launch

/** What the example's controls did. */
class KitState {
    /**
     * Snapshot-backed counters, so a click handler's increment both recomposes and is readable by
     * the tests.
     */
    var cardClicks by mutableIntStateOf(0)
    var buttonClicks by mutableIntStateOf(0)
    var itemClicks by mutableIntStateOf(0)
    var menuOpen by mutableStateOf(false)
    var sheetOpen by mutableStateOf(false)
    var sheetDismissed by mutableIntStateOf(0)
    /**
     * Shared by the Save button, which shows the snackbar, and ErrorMessageHolder. SnackbarTest
     * reads currentSnackbarData from it.
     */
    val snackbar = SnackbarHostState()
}

// The compiler hands a composable lambda on as a ComposableLambda, the kit's content type.
private fun column(body: @Composable ColumnScope.() -> Unit) = body as ComposableLambda
private fun block(body: @Composable () -> Unit) = body as ComposableLambda

/**
 * A composable with no parameters compiles to a function of composer and changed flags, hence
 * Function2. The cast is unchecked.
 */
@Suppress("UNCHECKED_CAST")
private fun slot(body: @Composable () -> Unit) = body as Function2<*, *, *>

/**
 * Color.value holds the packed ULong, and toLong keeps the same bits for parameters that take a
 * Long colour.
 */
private val packed = Color(0xFFE3F2FD).value.toLong()

/** The ui kit's components on one screen, as an app would put them together. */
@Composable
fun KitExample(state: KitState) {
    val scope = rememberCoroutineScope()
    // The colour scheme, shapes and typography go to ProvideContentColor with the content.
    // currentComposer and 0 are the composer and changed arguments.
    ComposeComponents.ProvideContentColor(lightColorScheme(), Shapes(), Typography(), block {
        // Captured once for the calls in the column. The popup's content reads currentComposer
        // itself, since it runs in a composition of its own.
        val composer = currentComposer
        Column {
            val colors = ComposeComponents.rememberColors(packed, composer, 0)
            val elevation = ComposeComponents.rememberElevation(2f, composer, 0)
            ComposeComponents.Card(Modifier, RoundedCornerShape(8), colors, elevation, column { Text("A card") }, composer, 0, 0)
            // The chip's click only increments cardClicks, which ClickableCardTest checks.
            ComposeComponents.SelectableChip(
                { state.cardClicks++ }, Modifier, true, RoundedCornerShape(8), colors, elevation, MutableInteractionSource(),
                column { Text("A clickable card") }, composer, 0,
            )
            val buttonColors = IconButtonColorSet(0, 0, 0, 0)
            // Menu counts a button click and also opens the popup menu below.
            ComposeComponents.IconButton({ state.buttonClicks++; state.menuOpen = true }, Modifier, true, buttonColors, MutableInteractionSource(), block { Text("Menu") }, composer, 0, 2)
            // Shown while menuOpen is true. Its dismiss callback clears menuOpen, which
            // PopupMenuTest waits for after tapping outside.
            ComposeComponents.PopupMenu(state.menuOpen, { state.menuOpen = false }, Modifier, 0L, rememberScrollState(), PopupProperties(), column {
                // Renders the menu's one item, whose click counts itemClicks.
                ComposeComponents.SheetContainer(
                    { state.itemClicks++ }, Modifier, slot { Text("Open item") }, null, true, ToggleColors(0, 0, 0, 0, 0, 0),
                    PaddingValues(), MutableInteractionSource(), currentComposer, 0,
                )
            }, composer, 0)
            // showSnackbar suspends until the snackbar goes, so it is launched in the remembered
            // scope rather than run in the click handler.
            ComposeComponents.IconButton({ scope.launch { state.snackbar.showSnackbar("Saved") } }, Modifier, true, buttonColors, MutableInteractionSource(), block { Text("Save") }, composer, 0, 2)
            ComposeComponents.IconButton({ state.sheetOpen = true }, Modifier, true, buttonColors, MutableInteractionSource(), block { Text("Sheet") }, composer, 0, 2)
            ComposeComponents.BackgroundBox(Color.Blue.value.toLong(), TextStyle(fontSize = 20.sp), slot { Text(ComposeComponents.stringResource(R.string.back, currentComposer)) }, composer, 0)
            // Reads the same SnackbarHostState, so "Saved" appears on screen through this holder.
            ComposeComponents.ErrorMessageHolder(state.snackbar, Modifier, { _: Any?, _: Any?, _: Any? -> }, composer, 0)
            // The sheet is composed only while sheetOpen is true. Its dismiss closes it and counts
            // sheetDismissed, which SheetTest expects to reach 1 after a scrim tap.
            if (state.sheetOpen) {
                ComposeComponents.NavigationDrawer(
                    { state.sheetOpen = false; state.sheetDismissed++ }, Modifier, ComposeComponents.rememberTooltipState(composer), 640f,
                    RoundedCornerShape(16), packed, 0L, 1f, 0L, slot { }, WindowInsets(0), ModalBottomSheetProperties(), column { Text("Sheet body") },
                    composer, 0, 0,
                )
            }
        }
    }, currentComposer, 0)
}
