/*
 * Drives ChatClient end to end against a local ChatServer through TestChat. TestChat holds the
 * server, settings, preferences, Realm store, socket client and client, and closes them after each
 * test. The tests cover connecting and storing the key, normal disconnects, sending text and
 * attachments with failures and retries, client info, clearing, sync windows, pushed replies,
 * pings and the reconnect limit. until waits for a condition named by its label.
 */
package client

import app.chat.AttachmentFile
import app.chat.errors.MissingStatusesException
import app.chat.errors.NotAuthorizedException
import app.connection.ConnectionState
import chatserver.ChatServer
import com.pririnor.pririnor_sdk.datasource.database.models.MessageDb
import errors.AppError
import java.io.File
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.Instant
import model.DownloadItem
import model.DownloadState
import model.ItemLocation
import model.ReadState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChatClientTest {
    private val chat = TestChat()
    private val server = chat.server
    private val settings = chat.settings
    private val prefs = chat.prefs
    private val realm = chat.realm
    private val socket = chat.socket
    private val client = chat.client

    @After
    fun close() = chat.close()

    private fun messages() = chat.messages()

    private fun connected() = chat.connected()

    @Test
    fun connectStoresTheKeyAndARefusedTokenKeepsTheOldOne() = runBlocking {
        // The server refuses this token, so connect returns null and errorFlow holds an AppError
        // with the server's message.
        assertNull(client.connect("blocked".also { server.refused.add(it) }))
        assertEquals("Access token refused", (client.errorFlow.value as AppError).message)
        val key = connected()
        assertEquals(key, prefs.getString("client_id", null))
        // Once a key is stored, connecting with the refused token returns the stored key instead
        // of null.
        assertEquals(key, client.connect("blocked"))
    }

    @Test
    fun disconnectClosesNormallyWithoutReconnecting() {
        connected()
        client.disconnect()
        until("close") { server.closeCodes.isNotEmpty() }
        // disconnect closes with the normal status 1000 and nothing else.
        assertEquals(listOf(1000.toShort()), server.closeCodes.toList())
        // The sleep gives any reconnect time to start. The state stays CLOSED and no attempt is
        // counted.
        Thread.sleep(1500)
        assertEquals(ConnectionState.CLOSED, client.connectionStateFlow.value)
        assertEquals(0, socket.reconnectAttempts)
    }

    @Test
    fun textMessagesAreStoredThenSent() = runBlocking {
        // Without a client key the send is reported and fails; with a closed socket it fails too.
        client.createMessage("before connecting")
        // The message is stored even though sending failed; its status is 3, not delivered.
        assertEquals(3, messages().single().status)
        assertTrue(client.errorFlow.value is NotAuthorizedException)
        val key = connected()
        client.disconnect()
        client.createMessage("while closed")
        // The key is known now, but the socket is closed, so the message again ends at status 3.
        assertEquals(3, messages().single { it.text == "while closed" }.status)

        connected()
        client.createMessage("hello")
        until("delivery") { messages().any { it.text == "hello" && it.status == 2 } }
        val sent = server.client(key)!!.messages.single()
        assertEquals("hello", sent.text)
        // The server's copy carries the stored message's UUID as mobileId.
        assertEquals(messages().single { it.text == "hello" }.id.toString(), sent.mobileId)
    }

    @Test
    fun attachmentsAreUploadedThenSentAndRetried() = runBlocking {
        val key = connected()
        val file = File.createTempFile("note", ".txt").apply { writeText("abc") }
        client.createMessageWithAttachment("see file", AttachmentFile(file, "note one.txt", "text/plain", 3))
        // After a successful upload the temp file is deleted; it is kept when the upload fails, as
        // checked below.
        assertFalse(file.exists())
        until("delivery") { messages().any { it.status == 2 } }
        val link = server.client(key)!!.messages.single().attachments!!.single().link
        // The server stores uploads under /uploads/, and the space in "note one.txt" comes out as
        // an underscore.
        assertTrue(link, link.startsWith("/uploads/") && link.endsWith("note_one.txt"))

        // A failed upload marks the attachment and the message, which is not sent and keeps its
        // file; a retry of the message, once it shows as not delivered, uploads it and sends it.
        val second = File.createTempFile("photo", ".png").apply { writeText("png") }
        // From here the server fails uploads until fault is cleared.
        server.fault = ChatServer.Fault.UNAVAILABLE
        client.createMessageWithAttachment("again", AttachmentFile(second, "p.png", "image/png", 3))
        val failed = messages().single { it.text == "again" }
        assertEquals(3, failed.attachments.single().status)
        assertEquals(3, failed.status)
        assertTrue(second.exists())
        fun item(status: DownloadState) = DownloadItem(
            failed.id.toString(), 0, ReadState.UNREAD, status, "again", ItemLocation.OUT, Instant.DISTANT_PAST, emptyList(),
        )
        // A retry while the server still fails leaves status 3.
        client.resendMessage(item(DownloadState.NOT_DELIVERED))
        assertEquals(3, messages().single { it.text == "again" }.status)
        server.fault = null
        // An item shown as SENT is not retried, so the status stays 3 even with the server working
        // again.
        client.resendMessage(item(DownloadState.SENT))
        assertEquals(3, messages().single { it.text == "again" }.status)
        client.resendMessage(item(DownloadState.NOT_DELIVERED))
        until("echo") { messages().single { it.text == "again" }.status == 2 }
        val sent = server.client(key)!!.messages
        // The server has only two messages, the first file message and this retried one. The
        // failed attempts sent none.
        assertEquals(2, sent.size)
        assertTrue(sent.last().attachments!!.single().link.startsWith("/uploads/"))
    }

    @Test
    fun clientInfoLeavesOutEmptyFieldsAndChecksCustomIds() = runBlocking {
        val key = connected()
        client.sendClientInfo("Ann", "")
        until("params") { server.client(key)!!.params.isNotEmpty() }
        // The empty phone is left out, so only the name reaches the server.
        assertEquals(mapOf("name" to "Ann"), server.client(key)!!.params.toMap())
        client.sendClientInfo("Ann", "+100", mapOf(9 to "x"))
        // Custom field id 9 comes back in MissingStatusesException.ids, and after a short wait the
        // phone has still not reached the server.
        assertEquals(listOf(9), (client.errorFlow.value as MissingStatusesException).ids)
        Thread.sleep(300)
        assertFalse(server.client(key)!!.params.containsKey("phone"))
    }

    @Test
    fun clearPreferencesEmptiesSettingsAndStore() = runBlocking {
        connected()
        client.createMessage("kept?")
        client.clearPreferences()
        assertTrue(messages().isEmpty())
        assertNull(prefs.getString("client_id", null))
        until("close") { client.connectionStateFlow.value == ConnectionState.CLOSED }
    }

    @Test
    fun syncRequestsCarryTheirBoundsAndAnswersLand() = runBlocking {
        val key = connected()
        // Replies are dated 1000 and 3000 epoch seconds, on either side of the 2000 bound used
        // below.
        server.reply(key, "old", date = 1_000)
        server.reply(key, "new", date = 3_000)
        until("replies") { messages().size == 2 }
        realm.write { deleteAll() }
        // With the store emptied, syncing from second 2000 brings back only "new", and the frame
        // sent carries created_after 2000.
        client.syncDialog(Instant.fromEpochSeconds(2_000), null)
        until("window") { messages().map { it.text } == listOf("new") }
        assertTrue(server.frames.last().contains("\"created_after\":2000"))
        // With isLastNeeded true both replies come back.
        client.selectFirstChat(isChatSync = false, isLastNeeded = true)
        until("all") { messages().size == 2 }
        // The chat list follows the store, newest first; its ends bound the next windows.
        until("list") { client.chatListFlow.value.map { it.text } == listOf("new", "old") }
        // The newest stored message is dated 3000, so the next window starts after it.
        client.syncFirstChat()
        until("newer") { server.frames.last().contains("\"created_after\":3000") }
        // With isChatSync true the window ends before the oldest message, dated 1000.
        client.selectFirstChat(isChatSync = true, isLastNeeded = false)
        until("older") { server.frames.last().contains("\"created_before\":1000") }
        // After an operator is assigned, syncChats sends a chats frame.
        server.assignOperator(key, "Eve", null)
        client.syncChats()
        until("chats") { server.frames.any { it.contains("\"chats\"") } }
    }

    @Test
    fun pushedMessagesAreMergedAndTheSocketKeepsAlive() = runBlocking {
        val key = connected()
        client.createMessage("mine")
        until("delivery") { messages().any { it.status == 2 } }
        // A malformed frame does not stop the socket: the reply pushed after it is still stored.
        server.sendRaw(key, "{not json")
        server.reply(key, "theirs")
        until("reply") { messages().size == 2 }
        // The client's own message is stored once even after the server has delivered it.
        assertEquals(1, messages().count { it.text == "mine" })
        // With the socket left idle, a ping frame reaches the server within 8 seconds.
        until("ping", seconds = 8) { server.frames.any { it.contains("\"ping\"") } }
        // After the server drops the socket, the client opens a new session with the same key and
        // returns to CONNECTED.
        server.dropSockets(key)
        until("reconnect", seconds = 8) { server.client(key)!!.sessions.isNotEmpty() }
        until("connected") { client.connectionStateFlow.value == ConnectionState.CONNECTED }
        // With the server stopped every attempt fails. The socket gives up with this error.
        server.stop()
        until("give up", seconds = 20) { socket.error.value?.message == "Can't reconnect to the server" }
        // It gives up once reconnectAttempts equals settings.retryCount, the limit shouldReconnect
        // uses.
        assertEquals(settings.retryCount, socket.reconnectAttempts)
    }
}
