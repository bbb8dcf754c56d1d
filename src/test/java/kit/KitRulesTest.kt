/*
 * Checks three ComposeComponents helpers under Robolectric. Card colors are built from a Material
 * color scheme and cached per scheme. A suspend block is rerun for each new snapshot-state input,
 * and each new run cancels the one before it. animateTo drives an AnchoredDraggableState to a
 * target anchor. The animation test supplies its own MonotonicFrameClock, so frames advance
 * without a display.
 */
package kit

import androidx.compose.animation.core.exponentialDecay
import androidx.compose.animation.core.tween
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.gestures.AnchoredDraggableState
import androidx.compose.foundation.gestures.DraggableAnchors
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.MonotonicFrameClock
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.graphics.Color
import app.ui.kit.ComposeComponents
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Compose's state writes read the Android build, so these run under Robolectric too. */
@RunWith(RobolectricTestRunner::class)
class KitRulesTest {
    /**
     * Color.value is a packed ULong. Turning it into a Long lets assertEquals match the Long
     * values that themeColors hands back, bit for bit.
     */
    private fun packed(color: Color) = color.value.toLong()

    @Test
    fun cardColorsComeFromThePaletteOnceAndDimWhenDisabled() {
        val palette = lightColorScheme(surfaceVariant = Color(0xFF112233), onSurfaceVariant = Color(0xFF445566))
        val colors = ComposeComponents.themeColors(palette)
        assertEquals(packed(palette.surfaceVariant), colors.containerColor)
        assertEquals(packed(palette.onSurfaceVariant), colors.contentColor)
        // Disabled content keeps the content color at alpha 0.38.
        assertEquals(packed(palette.onSurfaceVariant.copy(alpha = 0.38f)), colors.disabledContentColor)
        // assertSame, not assertEquals: a second call with the same palette must return the very
        // same object, so the colors are built once per scheme.
        assertSame(colors, ComposeComponents.themeColors(palette))
    }

    @Test
    fun eachNewInputCancelsTheRunBeforeItAndAFinishedRunEndsTheWait() = runBlocking {
        val input = mutableIntStateOf(1)
        val runs = mutableListOf<String>()
        val firstStarted = CompletableDeferred<Unit>()
        val block: suspend (Int) -> Unit = { value ->
            runs += "start $value"
            if (value == 1) {
                // Tells the test that run 1 is suspended. The input changes only after this, so
                // run 1 is sure to have started before run 2 replaces it.
                firstStarted.complete(Unit)
                try {
                    awaitCancellation()
                } finally {
                    // Reached only when run 1 is cancelled, which records that input 2 cancelled
                    // it.
                    runs += "cancelled 1"
                }
            }
        }
        // The kit takes the block as the compiler hands it on: a suspend lambda is a Function2.
        val wait = launch { ComposeComponents.runIgnoringCancellation({ input.intValue }, block as Function2<*, *, *>) }
        firstStarted.await()
        input.intValue = 2
        // Snapshot writes made outside a composition reach observers only after apply
        // notifications are sent. Without this call input 2 goes unseen and the join times out.
        Snapshot.sendApplyNotifications()
        // The wait ends once run 2 returns, and block returns at once for any value other than 1.
        withTimeout(5_000) { wait.join() }
        assertEquals(listOf("start 1", "cancelled 1", "start 2"), runs)
    }

    @OptIn(ExperimentalFoundationApi::class)
    @Test
    fun animateToMovesTheOffsetToTheTargetsAnchor() = runBlocking {
        var frame = 0L
        val clock = object : MonotonicFrameClock {
            override suspend fun <R> withFrameNanos(onFrame: (Long) -> R): R {
                // Yielding before each frame lets the other coroutines in runBlocking run between
                // frames.
                yield()
                // Each frame is 16 ms after the last, so the 200 ms tween finishes within about 13
                // frames.
                frame += 16_000_000L
                return onFrame(frame)
            }
        }
        // The positional threshold is half the distance and the velocity threshold is 100.
        // Snapping uses a 200 ms tween and flings use exponential decay. Every value change is
        // confirmed.
        @Suppress("UNCHECKED_CAST")
        val state = AnchoredDraggableState<Any?>(
            "closed", DraggableAnchors { "closed" at 0f; "open" at 300f } as DraggableAnchors<Any?>,
            { it / 2 }, { 100f }, tween(200), exponentialDecay(), { true },
        )
        // The test clock rides in the coroutine context with velocity 0, and join waits for the
        // animation to settle before the offset is read.
        launch(clock) { ComposeComponents.animateTo(state, "open", 0f) }.join()
        assertEquals(300f, state.offset)
        assertEquals("open", state.currentValue)
    }
}
