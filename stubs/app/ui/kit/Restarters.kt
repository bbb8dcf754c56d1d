// The restart blocks of the ui kit's composables: each calls its function again with bit 0 of changed set.
package app.ui.kit

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.material3.ModalBottomSheetProperties
import androidx.compose.material3.SheetState
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.window.PopupProperties

class CardRestarter(
    private val modifier: Modifier, private val shape: Shape, private val colors: CardColorSet, private val elevation: CardElevationSet,
    private val content: ComposableLambda, private val changed: Int, private val defaults: Int,
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, force: Int) =
        ComposeComponents.Card(modifier, shape, colors, elevation, content, composer, changed or 1, defaults)
}

/** SelectableChip's (nine arguments) and SheetContainer's (ten) restart block. */
class ClickRestarter private constructor(private val onClick: () -> Unit, private val modifier: Modifier, private val args: Array<Any?>, private val changed: Int) :
    (Composer, Int) -> Unit {
    constructor(
        onClick: () -> Unit, modifier: Modifier, enabled: Boolean, shape: Shape, colors: CardColorSet, elevation: CardElevationSet,
        source: MutableInteractionSource, content: ComposableLambda, changed: Int,
    ) : this(onClick, modifier, arrayOf(enabled, shape, colors, elevation, source, content), changed)

    constructor(
        onClick: () -> Unit, modifier: Modifier, label: Function2<*, *, *>, trailing: Function2<*, *, *>?, enabled: Boolean, colors: ToggleColors,
        insets: PaddingValues, source: MutableInteractionSource, changed: Int, index: Int,
    ) : this(onClick, modifier, arrayOf(label, trailing, enabled, colors, insets, source), changed)

    override fun invoke(composer: Composer, force: Int) = if (args[0] is Boolean) {
        ComposeComponents.SelectableChip(
            onClick, modifier, args[0] as Boolean, args[1] as Shape, args[2] as CardColorSet, args[3] as CardElevationSet,
            args[4] as MutableInteractionSource, args[5] as ComposableLambda, composer, changed or 1,
        )
    } else {
        ComposeComponents.SheetContainer(
            onClick, modifier, args[0] as Function2<*, *, *>, args[1] as Function2<*, *, *>?, args[2] as Boolean, args[3] as ToggleColors,
            args[4] as PaddingValues, args[5] as MutableInteractionSource, composer, changed or 1,
        )
    }
}

class MenuRestarter(
    private val expanded: Boolean, private val onDismissRequest: () -> Unit, private val modifier: Modifier, private val offset: Long,
    private val scrollState: ScrollState, private val properties: PopupProperties, private val content: ComposableLambda, private val changed: Int,
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, force: Int) =
        ComposeComponents.PopupMenu(expanded, onDismissRequest, modifier, offset, scrollState, properties, content, composer, changed or 1)
}

class IconButtonRestarter(
    private val onClick: () -> Unit, private val modifier: Modifier, private val enabled: Boolean, private val colors: IconButtonColorSet,
    private val source: MutableInteractionSource, private val content: ComposableLambda, private val changed: Int, private val defaults: Int,
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, force: Int) =
        ComposeComponents.IconButton(onClick, modifier, enabled, colors, source, content, composer, changed or 1, defaults)
}

class SheetRestarter(
    private val onDismissRequest: () -> Unit, private val modifier: Modifier, private val sheetState: SheetState, private val sheetMaxWidth: Float,
    private val shape: Shape, private val containerColor: Long, private val contentColor: Long, private val tonalElevation: Float,
    private val scrimColor: Long, private val dragHandle: Function2<*, *, *>, private val windowInsets: WindowInsets,
    private val properties: ModalBottomSheetProperties, private val content: ComposableLambda, private val changed: Int, private val changed1: Int,
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, force: Int) = ComposeComponents.NavigationDrawer(
        onDismissRequest, modifier, sheetState, sheetMaxWidth, shape, containerColor, contentColor, tonalElevation, scrimColor,
        dragHandle, windowInsets, properties, content, composer, changed or 1, changed1,
    )
}

class ScrimRestarter(private val color: Long, private val onDismissRequest: () -> Unit, private val visible: Boolean, private val changed: Int) :
    (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, force: Int) = ComposeComponents.ExpandableSection(color, onDismissRequest, visible, composer, changed or 1)
}
