/*
 * Supplies the content of a single lazy-list item that, only while messages is empty, fills the
 * parent and centers a fixed notice text. It reads the LazyItemScope from the first argument, the
 * composer from the second and the change bits from the third. It then derives dirty bits and
 * either skips, emits a box holding the text, or emits nothing when messages has entries.
 */
package app.chat2

import androidx.compose.runtime.Composer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.materialize
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.unit.dp
import androidx.compose.material3.LocalTypography
import androidx.compose.material3.Typography
import material.Material
import runtime.Effects
import keyhash.KeyHashUpdater
import androidx.compose.foundation.layout.maybeCachedBoxMeasurePolicy

internal class EmptyStateItem(
    val messages: List<*>
) : (Any?, Any?, Any?) -> Any {
    override fun invoke(first: Any?, second: Any?, third: Any?): Any {
        val itemScope = first as androidx.compose.foundation.lazy.LazyItemScope
        val composer = second as Composer
        val changed = (third as Number).toInt()
        // When bits 1 and 2 of changed are 0, they are filled in from composer.changed: 4 if it reports
        // the scope changed, 2 if not.
        val dirty = if ((changed and 6) == 0) changed or (if (composer.changed(itemScope)) 4 else 2) else changed
        // Skipping needs dirty and 0x13 to equal 18. For example, changed = 16 with an unchanged
        // scope gives dirty = 18 and may skip, while a changed scope gives 20, which masks to 16
        // and recomposes.
        if ((dirty and 0x13) == 18 && composer.skipping) {
            composer.skipToGroupEnd()
        } else if (messages.isEmpty()) {
            val base = Modifier
            // fillParentMaxSize comes from the item scope, so the box is sized from the lazy
            // list's parent size rather than from the item's own constraints.
            val fillParent = with(itemScope) { Modifier.fillParentMaxSize() }
            val boxPolicy = maybeCachedBoxMeasurePolicy(Alignment.Center, false)
            val compoundKey = composer.compoundKeyHash
            val locals = composer.currentCompositionLocalMap
            val modifier = composer.materialize(fillParent)
            val factory = ComposeUiNode.Constructor
            // Emits the layout node and applies its policy, locals and modifier.
            composer.startReusableNode()
            if (composer.inserting) {
                composer.createNode(factory)
            } else {
                composer.useNode()
            }
            Effects.update(composer, boxPolicy, ComposeUiNode.SetMeasurePolicy)
            Effects.update(composer, locals, ComposeUiNode.SetResolvedCompositionLocals)
            val setHash = ComposeUiNode.SetCompositeKeyHash
            if (composer.inserting || composer.rememberedValue() != compoundKey) {
                KeyHashUpdater.apply(compoundKey, composer, compoundKey, setHash)
            }
            Effects.update(composer, modifier, ComposeUiNode.SetModifier)
            val style = (composer.consume(LocalTypography) as Typography).titleMedium
            val textModifier = base.padding(horizontal = 40f.dp)
            val fontFamily = ChatFonts.primary
            val weight = FontWeight.Medium
            // The fixed text is padded 40.dp horizontally, centered, and set at 16.sp with Medium
            // weight in ChatFonts.primary over the titleMedium style.
            Material.text("Сперва ответит наш робот, если он не справится, подключится специалист поддержки",
                textModifier, 0L, 16.sp.packedValue, null, weight, fontFamily, 0L, null, TextAlign.Center, 0L, 0, false, 0, 0, null,
                style, composer, 1772598, 0, 64916)
            // Closes the node opened by composer.startReusableNode(), and must stay paired with it.
            composer.endNode()
        }
        return Unit
    }
}
