/*
 * Calls onRetry three times, waiting two seconds after each, if enabled at start.
 */
package app.chat2

import androidx.compose.runtime.State
import kotlinx.coroutines.delay

internal suspend fun retryLoop(enabledState: State<Boolean>, onRetry: () -> Unit) {
	if (!enabledState.value) return
	repeat(3) {
		onRetry()
		delay(2000L)
	}
}
