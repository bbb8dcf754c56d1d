/*
 * Chooses the delivery badge from a message's delivery state. rememberVectorPainter caches the
 * painter and rebuilds it only when the chosen vector changes.
 */
package app.attachment

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import model.DownloadState

/** The delivery badge's icon: a circling arrow while sending, a cross when not delivered, a tick once sent. */
@Composable
internal fun deliveryIcon(status: DownloadState): Painter = rememberVectorPainter(
    when (status) {
        DownloadState.NOT_DELIVERED -> Icons.Filled.Close
        // NEW is the only state drawn as in progress; every other state, DELIVERED included, gets
        // the tick.
        DownloadState.NEW -> Icons.Filled.Refresh
        else -> Icons.Filled.Check
    },
)
