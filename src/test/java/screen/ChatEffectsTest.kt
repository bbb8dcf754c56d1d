/*
 * Drives the chat screen's side-effect helpers directly against a TestChat client and server, with
 * no UI involved. Each test either checks which frames or messages reach the server or counts
 * calls to the callbacks the helpers are given. Asynchronous effects are awaited with until on a
 * condition, and the TestChat is closed after every test.
 */
package screen

import android.net.Uri
import androidx.compose.runtime.mutableStateOf
import app.attachment.Attachment
import app.chat2.AttachmentMetadataLoader
import app.chat2.RefreshCollector
import app.chat2.SubmitCollector
import app.chat2.connectedSync
import app.chat2.retryLoop
import app.chat2.retryingSync
import app.chat2.syncWhenConnected
import app.connection.ConnectionState
import client.TestChat
import client.until
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.Instant
import model.DownloadItem
import model.DownloadState
import model.ItemLocation
import model.ReadState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ChatEffectsTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own TestChat.
     */
    private val chat = TestChat()

    @After
    fun close() = chat.close()

    @Test
    fun syncsRunOnlyWhileConnected() = runBlocking {
        val key = chat.connected()
        val closed = mutableStateOf(ConnectionState.CLOSED)
        // With the state CLOSED neither helper sends anything. The 200 ms sleep gives them time to
        // have sent before the empty check.
        syncWhenConnected(chat.client, closed)
        connectedSync(chat.client, false, closed)
        Thread.sleep(200)
        assertTrue(chat.server.frames.isEmpty())
        val open = mutableStateOf(ConnectionState.CONNECTED)
        syncWhenConnected(chat.client, open)
        connectedSync(chat.client, false, open)
        // Once the state is CONNECTED, each helper sends one frame: a "chats" request, then a
        // "messages" request.
        until("requests") { chat.server.frames.size == 2 }
        assertTrue(chat.server.frames[0].contains("\"chats\"") && chat.server.frames[1].contains("\"messages\""))

        // After retryingSync reconnects, the stored client_id must still be the key from
        // connected(), so the reconnect keeps the same identity.
        retryingSync(chat.client)
        until("reconnect") { chat.client.connectionStateFlow.value == ConnectionState.CONNECTED }
        assertEquals(key, chat.prefs.getString("client_id", null))
    }

    @Test
    fun listEffectsActOnlyOnTheOldestMessageAndOnUnseenUnreadIncomingOnes() = runBlocking {
        val connection = mutableStateOf(ConnectionState.CONNECTED)
        val asked = mutableListOf<Any?>()
        // With two messages, emitting 0 or null asks for nothing, and an empty list asks for
        // nothing either. Only emitting 2, the list's size, calls the callback, once, with the
        // connection state.
        SubmitCollector(listOf("newest", "oldest"), { asked.add(it) }, connection, null).apply { emit(0); emit(null) }
        SubmitCollector(emptyList<Any>(), { asked.add(it) }, connection, null).emit(0)
        assertTrue(asked.isEmpty())
        SubmitCollector(listOf("newest", "oldest"), { asked.add(it) }, connection, null).emit(2)
        assertEquals(listOf<Any?>(connection), asked)

        fun item(uuid: String, read: ReadState, direction: ItemLocation) =
            DownloadItem(uuid, 0, read, DownloadState.DELIVERED, uuid, direction, Instant.DISTANT_PAST, emptyList())
        var marks = 0
        // Only unread incoming items count, each uuid once, tracked in the set passed in. Read "a"
        // and outgoing "b" are skipped, and "c" emitted twice counts once.
        val refresh = RefreshCollector(mutableSetOf<Any?>(), { marks++ }, null)
        refresh.emit(listOf(item("a", ReadState.READ, ItemLocation.IN), item("b", ReadState.UNREAD, ItemLocation.OUT)))
        assertEquals(0, marks)
        refresh.emit(listOf(item("c", ReadState.UNREAD, ItemLocation.IN)))
        refresh.emit(listOf(item("c", ReadState.UNREAD, ItemLocation.IN)))
        assertEquals(1, marks)
    }

    @Test
    fun retryLoopRunsThreeTimesOnlyWhenEnabled() = runBlocking {
        var tries = 0
        // With the flag false the block never runs.
        retryLoop(mutableStateOf(false)) { tries++ }
        assertEquals(0, tries)
        val start = System.currentTimeMillis()
        retryLoop(mutableStateOf(true)) { tries++ }
        assertEquals(3, tries)
        // Three tries with pauses in between take at least 6 seconds in all.
        assertTrue(System.currentTimeMillis() - start >= 6000)
    }

    @Test
    fun sendClearsTheDraftAtOnceAndUploadsEachAttachment() = runBlocking {
        val key = chat.connected()
        val context = RuntimeEnvironment.getApplication()
        // Each picked file holds its own name as text, so its length is the name's length.
        fun picked(name: String) = File(context.cacheDir, "picked-$name").apply { writeText(name) }
            .let { Attachment(Uri.fromFile(it), name, it.length().toInt(), "text/plain") }
        val draft = mutableStateOf("caption")
        val busy = mutableStateOf(false)
        var done = false
        val scope = CoroutineScope(Dispatchers.IO)
        // Invoking the loader clears the draft and runs the done callback before any upload
        // reaches the server.
        AttachmentMetadataLoader(listOf(picked("a.txt"), picked("b.txt")), { done = true }, scope, draft, context, chat.client, busy)()
        assertEquals("", draft.value)
        assertTrue(done)
        until("uploads", seconds = 10) { chat.server.client(key)!!.messages.size == 2 }
        until("idle") { !busy.value }
        val sent = chat.server.client(key)!!.messages
        // The caption goes with the first attachment only, and the second is sent with empty text.
        assertEquals(listOf("caption", ""), sent.map { it.text })
        assertTrue(sent.all { it.attachments!!.single().link.startsWith("/uploads/") })

        draft.value = "just text"
        // With no attachments the draft text is sent alone, and busy ends false.
        AttachmentMetadataLoader(emptyList(), {}, scope, draft, context, chat.client, busy)()
        until("text") { chat.server.client(key)!!.messages.any { it.text == "just text" } }
        assertFalse(busy.value)
    }
}
