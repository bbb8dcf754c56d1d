/*
 * Drives an activity under Robolectric for UI tests. The constructor installs a hook that records
 * every Compose root before setup runs the lifecycle, and later queries read unmerged semantics
 * nodes from those roots that are still attached to a window. Interactions either invoke semantics
 * actions directly (click, clickBeside, type) or dispatch real touch events at computed
 * coordinates (tap, tapOutside), idling the main looper after each event. until is the common
 * wait: it advances the paused main looper in small steps until a condition holds or ten seconds
 * pass. The class also completes DownloadManager requests by hand and captures the drawn screen as
 * a bitmap or PNG.
 */
package screen

import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.provider.Settings
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult
import app.chat.ChatClient
import com.madbrains.ekomobile.ChatActivity
import com.madbrains.ekomobile.MainApplication
import java.io.File
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import androidx.activity.ComponentActivity
import org.robolectric.Shadows.shadowOf
import org.robolectric.RuntimeEnvironment

/** An activity as Android starts it; by default the launcher activity with the user's token, after MainApplication. */
class Screen(val controller: ActivityController<out ComponentActivity>) {
    /**
     * Starts ChatActivity with the token passed as its access token extra.
     */
    constructor(token: String) : this(Robolectric.buildActivity(ChatActivity::class.java, Intent().putExtra(ChatActivity.EXTRA_ACCESS_TOKEN, token)))

    /** Every Compose root the app makes, the sheet's window too. */
    private val roots = mutableListOf<ViewRootForTest>()

    init {
        // Must be set before setup, or roots created during onCreate would be missed; it is a
        // static hook, so a Screen created later replaces it.
        ViewRootForTest.onViewCreatedCallback = { roots.add(it) }
        // With animations off, as on a test device, the spinners do not run forever.
        Settings.Global.putFloat(RuntimeEnvironment.getApplication().contentResolver, Settings.Global.ANIMATOR_DURATION_SCALE, 0f)
        // Robolectric's setup drives the activity through create, start, postCreate, resume and
        // visible.
        controller.setup()
    }

    val activity: ComponentActivity get() = controller.get()
    /**
     * Lazy, so the application's koin container is only read after setup has created the
     * application and activity.
     */
    val client: ChatClient by lazy { (activity.application as MainApplication).koin.get() }

    /**
     * The view that bitmap draws and tap sends events to: the first child of the first child under
     * android.R.id.content; the casts and !! throw if that structure is absent.
     */
    private val root get() = (activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup).getChildAt(0)

    /** Runs the main thread's frames and tasks until [check] holds. */
    fun until(what: String, check: () -> Boolean) {
        // A wall-clock deadline of ten seconds; on timeout the error lists the texts currently on
        // screen to show what was reached.
        val end = System.currentTimeMillis() + 10_000
        while (!check()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what; screen: ${texts()}")
            // Each pass moves the looper's clock on by 20 ms and runs the frames and tasks that
            // fall due; the sleep gives real time to work on other threads, such as network or
            // database callbacks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
        }
    }

    /**
     * Merging is off, so each Text stays its own node rather than being folded into a clickable
     * parent.
     */
    fun nodes(): List<SemanticsNode> =
        roots.filter { it.view.isAttachedToWindow }.flatMap { it.semanticsOwner.getAllSemanticsNodes(false) }

    /**
     * Text values followed by content descriptions, so an icon that only has a description can be
     * found by it too.
     */
    private fun SemanticsNode.texts() = config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
        config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()

    fun texts() = nodes().flatMap { it.texts() }

    /**
     * Matches by substring; the first match in root order wins, and first throws
     * NoSuchElementException when nothing matches.
     */
    fun node(text: String) = nodes().first { node -> node.texts().any { it.contains(text) } }

    /** Clicks the nearest clickable node holding [text]. */
    fun click(text: String) {
        // Walks up the parents until one has an OnClick action; if none has, node ends as null and
        // the !! below throws.
        var node: SemanticsNode? = node(text)
        while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
        node!!.config[SemanticsActions.OnClick].action!!()
    }

    /** Clicks the first clickable node beside [text]: in the nearest ancestor that holds one. */
    fun clickBeside(text: String) {
        // Depth-first search, in child order, of this node and its descendants for the first one
        // with OnClick.
        fun SemanticsNode.clickable(): SemanticsNode? =
            if (config.getOrNull(SemanticsActions.OnClick) != null) this else children.firstNotNullOfOrNull { it.clickable() }
        // Each ancestor's whole subtree is searched, the text node included, so in a row whose
        // button comes before the label the button is clicked.
        var node = node(text).parent
        while (node!!.clickable() == null) node = node.parent
        // clickable() is run again on the ancestor found; the tree has not changed in between, so
        // it returns the same node.
        node.clickable()!!.config[SemanticsActions.OnClick].action!!()
    }

    /** Taps the text holding [text] at its character [offset], as a finger would. */
    fun tap(text: String, offset: Int) {
        val node = node(text)
        val layouts = mutableListOf<TextLayoutResult>()
        // The action fills the list with the node's text layout; single() requires exactly one
        // layout.
        node.config[SemanticsActions.GetTextLayoutResult].action!!(layouts)
        // The character box is in the text's own coordinates, so positionInRoot is added: a box
        // centred at (12, 8) in a text placed at (40, 100) is tapped at (52, 108).
        val at = node.positionInRoot + layouts.single().getBoundingBox(offset).center
        // Down and up share one time, forming an instant tap rather than a long press.
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            root.dispatchTouchEvent(MotionEvent.obtain(time, time, action, at.x, at.y, 0))
            // Idling after each event lets the press be handled before the release arrives.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
    }

    /** Taps the newest window at its own ([x], [y]): by default its top left corner, beside a sheet; a negative point is outside a popup. */
    fun tapOutside(x: Float = 1f, y: Float = 1f) {
        // The last attached root is the newest window, such as a sheet or popup; its rootView
        // receives the events, so x and y are relative to that window.
        val view = roots.last { it.view.isAttachedToWindow }.view.rootView
        val time = SystemClock.uptimeMillis()
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
    }

    /** Types [text] into the input field. */
    fun type(text: String) {
        // Uses the first node with a SetText action and replaces its whole text in one step
        // instead of sending keys.
        nodes().first { it.config.getOrNull(SemanticsActions.SetText) != null }.config[SemanticsActions.SetText].action!!(AnnotatedString(text))
    }

    /** The DownloadManager's requests: Robolectric's only records them. */
    fun downloads() = shadowOf(activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)

    /** The system's part for the queued download of [name]: its file gets [bytes], and it reports done. */
    fun finishDownload(name: String, bytes: ByteArray) {
        // Searches download ids 0 to 9 for a recorded request whose URI ends with name; first
        // throws if none matches.
        val id = (0L..9L).first { downloads().getRequest(it)?.let { shadowOf(it).uri.toString().endsWith(name) } == true }
        val request = shadowOf(downloads().getRequest(id))
        // Writes the bytes where the request asked the file to go, creating the parent folders
        // first.
        File(request.destination.path!!).apply { parentFile!!.mkdirs() }.writeBytes(bytes)
        // Set before the broadcast, so a status query for this id made while handling it already
        // reports success.
        request.status = DownloadManager.STATUS_SUCCESSFUL
        // The completion broadcast carries the id, which is how listeners tell which download
        // finished.
        activity.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
    }

    /** The screen as it is drawn now. */
    fun bitmap(): Bitmap {
        // Waits for layout, since a view with zero width would make createBitmap throw.
        until("layout") { root.width > 0 }
        val view = root
        // Draws the view's current state in software onto an ARGB_8888 canvas.
        return Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
    }

    fun png(file: File) {
        val bitmap = bitmap()
        file.parentFile.mkdirs()
        // PNG is lossless, so the quality argument of 100 has no effect on the saved image.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
