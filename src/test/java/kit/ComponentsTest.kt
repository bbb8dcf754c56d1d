/*
 * Runs the kit's example screen in a Robolectric activity with native graphics and drives it
 * through Screen. Each test clicks or taps, then polls until KitState or the visible texts change.
 * KitTest holds the shared setup, and each test lives in its own subclass. open installs a window
 * recomposer whose infinite-animation policy cancels at once, then waits for the first card text
 * before handing back the screen.
 */
package kit

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.platform.InfiniteAnimationPolicy
import androidx.compose.ui.platform.WindowRecomposerPolicy
import androidx.compose.ui.platform.createLifecycleAwareWindowRecomposer
import kotlinx.coroutines.CancellationException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import screen.Screen
import java.io.File
import java.time.Duration

/** The kit's example in an activity; one job per class, as Compose keeps its main-thread dispatcher per process. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class KitTest {
    protected val state = KitState()

    /** As Compose's own test rule does, infinite animations end at once: a popup polls its place on every frame forever. */
    @OptIn(InternalComposeUiApi::class, ExperimentalComposeUiApi::class)
    protected fun open(): Screen {
        // Set before setContent, so the activity's window gets this recomposer when its content is
        // attached.
        WindowRecomposerPolicy.setFactory { view ->
            view.createLifecycleAwareWindowRecomposer(object : InfiniteAnimationPolicy {
                // Throwing CancellationException ends any infinite animation the moment it starts.
                override suspend fun <R> onInfiniteOperation(block: suspend () -> R): R = throw CancellationException("no infinite animations in tests")
            })
        }
        return Screen(Robolectric.buildActivity(ComponentActivity::class.java)).apply {
            activity.setContent { KitExample(state) }
            until("the example") { "A card" in texts() }
        }
    }
}

class KitExampleTest : KitTest() {
    @Test
    fun componentsShowOnOneScreen() {
        val screen = open()
        assertTrue(screen.texts().containsAll(listOf("A card", "A clickable card", "Menu", "Save", "Sheet", "Назад")))
        // The menu item stays absent until the menu expands.
        assertFalse("Open item" in screen.texts())
        screen.png(File("target/kit-example.png"))
    }
}

class ClickableCardTest : KitTest() {
    @Test
    fun clicksReachTheirHandlers() {
        val screen = open()
        screen.click("A clickable card")
        screen.until("card click") { state.cardClicks == 1 }
        screen.click("Menu")
        screen.until("button click") { state.buttonClicks == 1 }
        // The menu button click must not also count as a card click.
        assertEquals(1, state.cardClicks)
    }
}

class PopupMenuTest : KitTest() {
    @Test
    fun menuShowsItsItemsWhileExpandedAndAsksToCloseOnOutsideTap() {
        val screen = open()
        assertFalse("Open item" in screen.texts())
        screen.click("Menu")
        screen.until("the menu") { "Open item" in screen.texts() }
        screen.click("Open item")
        screen.until("item click") { state.itemClicks == 1 }
        // A tap at (-1, -1) lies outside the popup. The popup's dismiss callback clears menuOpen,
        // and then its items leave the screen.
        screen.tapOutside(-1f, -1f)
        screen.until("dismiss") { !state.menuOpen }
        screen.until("menu gone") { "Open item" !in screen.texts() }
    }
}

class SnackbarTest : KitTest() {
    @Test
    fun snackbarShowsAndGoes() {
        val screen = open()
        screen.click("Save")
        screen.until("the snackbar") { "Saved" in screen.texts() }
        // Advancing the main looper 5 s passes the snackbar's default short duration, so it is
        // dismissed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        screen.until("snackbar gone") { "Saved" !in screen.texts() && state.snackbar.currentSnackbarData == null }
    }
}

class SheetTest : KitTest() {
    @Test
    fun sheetOpensAndHidesOnScrimTap() {
        val screen = open()
        screen.click("Sheet")
        screen.until("the sheet") { "Sheet body" in screen.texts() }
        // A positive y in the root shows the sheet has moved into view rather than only being
        // composed.
        screen.until("expanded") { screen.nodes().any { "Sheet body" in it.config.toString() && it.positionInRoot.y > 0 } }
        // Without coordinates the tap lands on the scrim, which should call the sheet's dismiss
        // callback.
        screen.tapOutside()
        screen.until("dismissed") { state.sheetDismissed == 1 }
        screen.until("sheet gone") { "Sheet body" !in screen.texts() }
    }
}
