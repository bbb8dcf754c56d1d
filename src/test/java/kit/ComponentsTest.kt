package kit

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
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

    protected fun open() = Screen(Robolectric.buildActivity(ComponentActivity::class.java)).apply {
        (activity).setContent { KitExample(state) }
        until("the example") { "A card" in texts() }
    }
}

class KitExampleTest : KitTest() {
    @Test
    fun componentsShowOnOneScreen() {
        val screen = open()
        assertTrue(screen.texts().containsAll(listOf("A card", "A clickable card", "Menu", "Save", "Sheet", "Назад")))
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
        assertEquals(1, state.cardClicks)
    }
}

class SnackbarTest : KitTest() {
    @Test
    fun snackbarShowsAndGoes() {
        val screen = open()
        screen.click("Save")
        screen.until("the snackbar") { "Saved" in screen.texts() }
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
        screen.until("expanded") { screen.nodes().any { "Sheet body" in it.config.toString() && it.positionInRoot.y > 0 } }
        screen.tapOutside()
        screen.until("dismissed") { state.sheetDismissed == 1 }
        screen.until("sheet gone") { "Sheet body" !in screen.texts() }
    }
}
