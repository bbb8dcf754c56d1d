package app.chat2

import androidx.compose.runtime.Composer
import android.content.Context
import app.attachment.Attachment
import kotlinx.coroutines.CoroutineScope
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.material3.SheetState
import runtime.Effects
import androidx.compose.foundation.layout.ColumnScope

/**
 * Composable content for the attachment sheet; the constructor's index is passed to
 * AttachmentPickerContent.
 */
internal class ModalSheetContent(
    private val index: Int,
    private val scope: CoroutineScope,
    private val context: Context,
    private val sheetState: SheetState,
    private val attachmentList: SnapshotStateList<Attachment>,
    private val showSheet: MutableState<Boolean>,
) : Function3<ColumnScope, Composer, Int, Unit> {
    override fun invoke(
        columnScope: ColumnScope,
        composer: Composer,
        index: Int,
    ) {
        // Skips only when bit 4 is set, bit 0 is clear and the composer is skipping. This index is the
        // flags argument, which shadows the constructor's index.
        if ((index and 0x11) == 16 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // Re-provide the current density with the font scale fixed at 1
            val localDensity = LocalDensity
            val density = (composer.consume(localDensity) as Density).density
            Effects.provideValue(
                localDensity.provides(Density(density, 1.0f)),
                composableLambda(
                    composer,
                    -971067942,
                    true,
                    AttachmentPickerContent(this.index, this.scope, this.context, this.sheetState, this.attachmentList, this.showSheet)
                ),
                composer,
                56
            )
        }
    }
}
