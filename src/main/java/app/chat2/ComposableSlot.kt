/*
 * Renders one of three composable bodies chosen by kind: a padded row holding leading content and
 * a label, a column wrapping a clickable list item, or a dropdown menu entry. Each invoke takes
 * the composer as its second argument and the change bits as its third, and never reads the first.
 * Kinds 0 and 1 open a reusable layout node, apply its measure policy, composition locals, key
 * hash and modifier, emit children, then close the node. Kind 1 and the other kinds keep their
 * click lambda in a remembered ClickHandler until its inputs change.
 */
package app.chat2

import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.materialize
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.ui.unit.dp
import androidx.compose.material3.LocalTypography
import androidx.compose.material3.Typography
import material.Material
import runtime.Effects
import runtime.Slots
import keyhash.KeyHashUpdater
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.columnMeasurePolicy
import androidx.compose.foundation.layout.rowMeasurePolicy
import runtime.call

/**
 * content and label change type with kind: for kind 0 content is a ComposableLambda and label a
 * String; for kind 1 both are Function0 actions; otherwise content is a Function0 and label a
 * MutableState<Boolean>, and any other pairing fails the casts in invoke.
 */
internal class ComposableSlot(
    private val content: Function<*>,
    private val label: Any?,
    private val kind: Int
) : (Any?, Any?, Any?) -> Any {
    override fun invoke(first: Any?, second: Any?, third: Any?): Any {
        val empty = Slots.EMPTY
        val c = label
        val b1 = content
        when (kind) {
            0 -> {
                val composer = second as Composer
                val changed = (third as Number).toInt()
                // The body is skipped only when bit 4 of changed is set, bit 0 is clear and the
                // composer reports skipping; for example, changed = 16 gives 16 and 0x11 = 16 and
                // may skip, while changed = 17 gives 17 and always recomposes.
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    val fill = Modifier.fillMaxWidth()
                    // spacing is used twice, as the row's vertical padding and as the width of the
                    // Spacer between content and label, so changing it moves both.
                    val spacing = 12f
                    val padded = fill.padding(14f.dp, spacing.dp)
                    val alignment = Alignment.CenterVertically
                    val rowPolicy = composer.call(48) { rowMeasurePolicy(Arrangement.Start, alignment) }
                    val compoundKey = composer.compoundKeyHash
                    val locals = composer.currentCompositionLocalMap
                    val modifier = composer.materialize(padded)
                    val factory = ComposeUiNode.Constructor
                    // Emits the layout node and applies its policy, locals and modifier.
                    composer.startReusableNode()
                    // composer.inserting chooses between creating a node with factory and reusing the
                    // current one.
                    if (composer.inserting) {
                        composer.createNode(factory)
                    } else {
                        composer.useNode()
                    }
                    Effects.update(composer, rowPolicy, ComposeUiNode.SetMeasurePolicy)
                    Effects.update(composer, locals, ComposeUiNode.SetResolvedCompositionLocals)
                    val setHash = ComposeUiNode.SetCompositeKeyHash
                    // The key hash is written on a freshly created node, or when the remembered
                    // value differs from the current compound key; otherwise the write is skipped.
                    if (composer.inserting || composer.rememberedValue() != compoundKey) {
                        KeyHashUpdater.apply(compoundKey, composer, compoundKey, setHash)
                    }
                    Effects.update(composer, modifier, ComposeUiNode.SetModifier)
                    (b1 as ComposableLambda).invoke(composer, 0)
                    composer.call { Spacer(Modifier.width(spacing.dp)) }
                    val style = (composer.consume(LocalTypography) as Typography).bodyMedium
                    // The label is drawn with the bodyMedium style consumed from LocalTypography
                    // just above.
                    Material.text(c as String, null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, style,
                        composer, 0, 0, 65534)
                    // Closes the node opened by composer.startReusableNode(), and must stay paired with it.
                    composer.endNode()
                }
                return Unit
            }
            1 -> {
                val composer = second as Composer
                val changed = (third as Number).toInt()
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    val base = Modifier
                    val columnPolicy = composer.call { columnMeasurePolicy(Arrangement.Top, Alignment.Start) }
                    val compoundKey = composer.compoundKeyHash
                    val locals = composer.currentCompositionLocalMap
                    val modifier = composer.materialize(base)
                    val factory = ComposeUiNode.Constructor
                    composer.startReusableNode()
                    if (composer.inserting) {
                        composer.createNode(factory)
                    } else {
                        composer.useNode()
                    }
                    Effects.update(composer, columnPolicy, ComposeUiNode.SetMeasurePolicy)
                    Effects.update(composer, locals, ComposeUiNode.SetResolvedCompositionLocals)
                    val setHash = ComposeUiNode.SetCompositeKeyHash
                    if (composer.inserting || composer.rememberedValue() != compoundKey) {
                        KeyHashUpdater.apply(compoundKey, composer, compoundKey, setHash)
                    }
                    Effects.update(composer, modifier, ComposeUiNode.SetModifier)
                    // The replace group gives the remembered click handler its own slot;
                    // startReplaceGroup and endReplaceGroup must stay paired around the remember
                    // logic.
                    composer.startReplaceGroup(-2105468623)
                    val firstAction = b1 as Function0<*>
                    val firstChanged = composer.changed(firstAction)
                    val secondAction = c as Function0<*>
                    // The non-short-circuit or makes composer.changed run for both actions on
                    // every pass, so the slots those calls record stay in the same positions.
                    val invalid = firstChanged or composer.changed(secondAction)
                    // The click handler is remembered until one of the actions changes.
                    var cached = composer.rememberedValue()
                    // A ClickHandler of kind 4 over both actions is built on first composition,
                    // when cached is Slots.EMPTY, or when either action changed, and then stored
                    // for later passes.
                    if (invalid || cached === empty) {
                        cached = ClickHandler(4, firstAction, secondAction)
                        composer.updateRememberedValue(cached)
                    }
                    val onClick = cached as Function0<*>
                    composer.endReplaceGroup()
                    // The column node got the materialized plain Modifier, while the list item
                    // receives base plus clickable.
                    val clickable = base.clickable { onClick() }
                    Material.listItem(ButtonSingletons.content, clickable, null, null, ButtonSingletons.icon, null, 0.0f, 0.0f, composer, 24582)
                    composer.endNode()
                }
                return Unit
            }
            else -> {
                val composer = second as Composer
                val changed = (third as Number).toInt()
                if ((changed and 0x11) == 16 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    val leading = MenuSingletons.itemIcon
                    composer.startReplaceGroup(366603734)
                    val action = b1 as Function0<*>
                    val actionChanged = composer.changed(action)
                    var cached = composer.rememberedValue()
                    // The ClickHandler of kind 5 is rebuilt only when the action changed or
                    // nothing was remembered; a different MutableState passed as label alone does
                    // not rebuild it.
                    if (actionChanged || cached === empty) {
                        cached = ClickHandler(5, action, c as MutableState<Boolean>)
                        composer.updateRememberedValue(cached)
                    }
                    val onClick = cached as Function0<*>
                    composer.endReplaceGroup()
                    Material.dropdownMenuItem(MenuSingletons.itemText, onClick, null, leading, null, null, null, null, composer, 3078)
                }
                return Unit
            }
        }
    }
}
