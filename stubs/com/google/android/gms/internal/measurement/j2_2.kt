// The delivery badge's icon under an R8 holder's name: a clock while sending, a cross when not
// delivered, a tick once sent.
package com.google.android.gms.internal.measurement

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.graphics.vector.rememberVectorPainter
import model.DownloadState

object j2_2 {
    @Composable
    fun E(status: DownloadState, outlined: Boolean): Painter = rememberVectorPainter(
        when (status) {
            DownloadState.NOT_DELIVERED -> Icons.Filled.Close
            DownloadState.NEW -> Icons.Filled.Refresh
            else -> Icons.Filled.Check
        },
    )
}
