/*
 * Suspends until the sheet's hide animation finishes or is cancelled.
 */
package app.chat2

import androidx.compose.material3.SheetState

/**
 * Wraps hide() in a suspend function so it can be launched from a scope.
 */
internal suspend fun hideSheet(sheetState: SheetState) {
    sheetState.hide()
}
