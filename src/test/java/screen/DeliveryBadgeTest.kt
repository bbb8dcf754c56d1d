/*
 * Renders an attachment preview whose delivery state lives in a Compose state, moves that state
 * through not delivered, sent and delivered, and after each step counts screen pixels of exact
 * theme colours. A Text that shows the state's name lets Screen.until wait for recomposition
 * before each bitmap is read, so a count is never taken from the previous frame.
 */
package screen

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.lightColorScheme
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.toArgb
import app.attachment.AttachmentPreview
import model.DownloadRequest
import model.DownloadState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The badge on a picture: the error colour while not delivered, white while sending, gone once delivered. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DeliveryBadgeTest {
    /**
     * A pixel counts only when it equals this ARGB value exactly, so antialiased or blended edges
     * add nothing and only a solid fill makes a count non-zero.
     */
    private val error = lightColorScheme().error.toArgb()
    private val badge = lightColorScheme().secondary.toArgb()

    /**
     * Draws the whole content view and counts the pixels exactly equal to color; a solid 10 by 10
     * square of that colour adds 100.
     */
    private fun Screen.pixels(color: Int): Int {
        val bitmap = bitmap()
        val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
        return pixels.count { it == color }
    }

    @Test
    fun notDeliveredTakesTheErrorColourAndDeliveredHasNoBadge() {
        // Kept outside setContent so that assigning it later recomposes both the label and the
        // preview from the same value.
        val status = mutableStateOf(DownloadState.NOT_DELIVERED)
        val screen = Screen(Robolectric.buildActivity(ComponentActivity::class.java))
        screen.activity.setContent {
            MaterialTheme {
                Column {
                    // The state's name on screen is the marker that the waits below look for.
                    Text(status.value.name)
                    AttachmentPreview(DownloadRequest(1, 100, "image/png", "http://127.0.0.1:8093/p.png", "p.png", status.value), true, Modifier)
                }
            }
        }
        // Polls the main looper until the label shows the new state, so the bitmap below is drawn
        // after recomposition.
        screen.until("not delivered") { "NOT_DELIVERED" in screen.texts() }
        assertTrue(screen.pixels(error) > 0)
        status.value = DownloadState.SENT
        screen.until("sent") { "SENT" in screen.texts() }
        // Once sent, not a single pixel may still have the error colour.
        assertEquals(0, screen.pixels(error))
        assertTrue(screen.pixels(badge) > 0)
        status.value = DownloadState.DELIVERED
        screen.until("delivered") { "DELIVERED" in screen.texts() }
        // Once delivered, no pixel has the secondary colour, so the badge is gone.
        assertEquals(0, screen.pixels(badge))
    }
}
