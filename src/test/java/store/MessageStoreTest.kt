/*
 * Exercises MessageRepository and MessageWriteTask against an in-memory Realm and a running
 * ChatServer. JUnit builds a new instance for each test, so every test gets its own server and a
 * uniquely named realm, and @After closes both. The tests cover the order of the messages flow,
 * turning stored rows into DownloadItems through SwitchingEmitter, lookup by local or server id,
 * merging socket events and fetched lists inside write transactions, and the REST calls with their
 * error mapping.
 */
package store

import app.chat.AttachmentFile
import app.chat.ChatSettings
import app.chat.messages.MessageRepository
import app.chat.SwitchLambda
import app.sync.MessageWriteTask
import chat.network.models.FileContentDto
import io.realm.kotlin.ext.isManaged
import api.ChatApi
import chat.network.ApiResult
import chat.network.models.AttachmentDto
import chat.network.models.InboxResultDto
import chat.network.models.MessageDto
import chatserver.ChatServer
import com.pririnor.pririnor_sdk.datasource.database.models.AttachmentDb
import com.pririnor.pririnor_sdk.datasource.database.models.MessageDb
import events.MessagePayload
import io.realm.kotlin.Realm
import io.realm.kotlin.RealmConfiguration
import io.realm.kotlin.ext.query
import io.realm.kotlin.ext.realmListOf
import io.realm.kotlin.types.RealmUUID
import java.io.File
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.runBlocking
import kotlinx.datetime.Instant
import app.flow.dispatch.SwitchingEmitter
import kotlinx.coroutines.flow.FlowCollector
import model.DownloadItem
import model.DownloadRequest
import model.DownloadState
import model.ItemLocation
import model.ReadState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class MessageStoreTest {
    private val server = ChatServer("widget-1").start()
    /**
     * Builds the settings from the started server's URLs, so the repository's REST calls reach
     * that server.
     */
    private val settings = ChatSettings("widget-1", server.baseUrl, server.socketUrl, server.baseUrl)
    /**
     * A random name keeps tests from sharing data; in memory, nothing remains after close.
     */
    private val realm = Realm.open(
        RealmConfiguration.Builder(setOf(MessageDb::class, AttachmentDb::class))
            .inMemory().directory("target/realm").name("store-${UUID.randomUUID()}").build()
    )
    private val repository = MessageRepository(settings, realm, ChatApi(settings))

    @After
    fun close() {
        realm.close()
        server.stop()
    }

    /**
     * writeBlocking returns the managed copy, whose id later lookups use; type defaults to 2.
     */
    private fun store(text: String, date: Int, realId: Long?, type: Int = 2) = realm.writeBlocking {
        copyToRealm(MessageDb().apply { this.text = text; this.date = date; this.realId = realId; this.type = type })
    }

    @Test
    fun messagesComeNewestFirstOnEveryChange() = runBlocking {
        store("old", 100, 1)
        store("tie-low", 200, 2)
        store("tie-high", 200, 3)
        // Unlimited, so the collector's send never suspends while the test thread waits in
        // receive.
        val emissions = Channel<List<String?>>(Channel.UNLIMITED)
        // Each emitted list is reduced to its texts and queued for the assertions.
        val job = launch(Dispatchers.Default) { repository.messagesFlow.collect { list -> emissions.send(list.map { it.text }) } }
        // The first emission is the current result: newest date first, and at the shared date 200
        // the higher realId 3 comes before 2.
        assertEquals(listOf("tie-high", "tie-low", "old"), withTimeout(5000) { emissions.receive() })
        store("new", 300, 4)
        // A write makes the flow emit the whole list again, with the newer message first.
        assertEquals(listOf("new", "tie-high", "tie-low", "old"), withTimeout(5000) { emissions.receive() })
        job.cancel()
    }

    @Test
    fun storedMessagesBecomeTheChatList() = runBlocking {
        val message = realm.write {
            copyToRealm(MessageDb().apply {
                // The expected item text is "abc", so the zero-width space and byte order mark are
                // removed; status 3 maps to NOT_DELIVERED, read 1 to READ and type 1 to OUT.
                text = "a\u200bb\ufeffc"; date = 1_700_000_000; realId = 9; status = 3; type = 1; read = 1
                attachments = realmListOf(
                    AttachmentDb().apply { realId = 1; link = "/uploads/1/a.png"; status = 2; fileSize = 10; contentType = "image/png" },
                    AttachmentDb().apply { link = "/tmp/b.txt"; status = 0; originalFileName = "b.txt" },
                )
            })
        }
        var out: List<DownloadItem> = emptyList()
        // Keeps only the last list emitted; the cast is unchecked.
        val list = FlowCollector<Any?> { out = it as List<DownloadItem> }
        SwitchingEmitter(7, list, repository).emit(listOf(message))
        val item = out.single()
        assertEquals(DownloadItem(
            message.id.toString(), 9, ReadState.READ, DownloadState.NOT_DELIVERED, "abc", ItemLocation.OUT,
            Instant.fromEpochSeconds(1_700_000_000), listOf(
                DownloadRequest(1, 10, "image/png", "${server.baseUrl}/uploads/1/a.png", null, DownloadState.DELIVERED),
                DownloadRequest(0, 0, "", "/tmp/b.txt", "b.txt", DownloadState.NEW),
            ),
        ), item)
        val other = item.copy(text = "z")
        // Indices pick items from the given list: 1 gives other, 5 is out of range and dropped, 0
        // gives item, so the result is [other, item].
        SwitchingEmitter(9, list, listOf(item, other)).emit(listOf(1, 5, 0))
        assertEquals(listOf(other, item), out)
    }

    @Test
    fun findsByLocalOrServerId() {
        val local = store("a", 1, null)
        val remote = store("b", 2, 42)
        // A known local id finds its row.
        assertEquals("a", repository.findMessage(local.id.toString(), null)?.text)
        // With no local id, the server id 42 finds the row.
        assertEquals("b", repository.findMessage(null, 42)?.text)
        // An unknown local id falls back to the server id.
        assertEquals("b", repository.findMessage(RealmUUID.random().toString(), 42)?.text)
        assertNull(repository.findMessage(null, null))
        // Neither id matches, so there is no result.
        assertNull(repository.findMessage(RealmUUID.random().toString(), 7))
    }

    @Test
    fun mergesAnEventIntoItsMessageOrANewOne() {
        val local = store("draft", 10, null, type = 1)
        val attachment = AttachmentDto(5, 1536, "image/png", "/uploads/5/a.png", "a.png")
        // The event carries server id 77 and the draft's local id, so the merge updates the draft
        // instead of adding a row.
        val event = MessagePayload(77, local.id.toString(), "sent", 20, 25, 1, listOf(attachment))
        // The lookup runs before the task, and the task changes the row it is given inside the
        // open write transaction.
        realm.writeBlocking { MessageWriteTask(3, repository.findMessage(event.mobileId, event.id), event)(this) }
        val merged = realm.query<MessageDb>().find().single()
        assertEquals(77L, merged.realId)
        assertEquals(2, merged.status)
        // The stored date is 25, the fifth argument, not the 20 before it.
        assertEquals(25, merged.date)
        assertEquals("sent", merged.text)
        assertEquals(listOf("/uploads/5/a.png" to 2), merged.attachments.map { it.link to it.status })
        // The attachment's size is copied over together with its link and status.
        assertEquals(1536, merged.attachments.single().fileSize)

        val incoming = MessagePayload(78, null, "hello", 30)
        // With no message found, the task creates a new row and marks it as incoming.
        realm.writeBlocking { MessageWriteTask(3, null, incoming)(this) }
        val created = repository.findMessage(null, 78)!!
        assertEquals(ItemLocation.IN.code, created.type)
        assertEquals(30, created.date)
    }

    @Test
    fun storesAFetchedListAndMarksIncomingRead() {
        val mine = store("mine", 5, null, type = 1)
        val list = listOf(
            MessageDto(11, mine.id.toString(), null, "mine", 6, 1, 1, 1),
            MessageDto(12, null, null, "theirs", 7, 0, 2, 2),
        )
        // The first DTO's mobile id matches the local row, so that row is updated; only the second
        // DTO adds one, leaving two rows.
        realm.writeBlocking { MessageWriteTask(4, list, repository)(this) }
        val all = realm.query<MessageDb>().find().associateBy { it.text }
        assertEquals(2, all.size)
        assertEquals(11L, all.getValue("mine").realId)
        assertEquals(2, all.getValue("mine").status)
        assertEquals(2, all.getValue("theirs").type)

        // After this task every row has read set to 1.
        realm.writeBlocking { MessageWriteTask(5, repository, ItemLocation.IN)(this) }
        val read = realm.query<MessageDb>().find().associate { it.text to it.read }
        assertEquals(mapOf("mine" to 1, "theirs" to 1), read)
    }

    @Test
    fun updatesAMessageAndAnAttachmentInAWrite() = runBlocking {
        val message = realm.write {
            copyToRealm(MessageDb().apply { attachments = realmListOf(AttachmentDb().apply { link = "/tmp/a" }) })
        }
        // The block runs on the message inside a write, and the change is stored.
        repository.updateMessage(message) { status = 3 }
        // Applying the upload result replaces the attachment's link with the uploaded path and
        // sets its status to 1.
        realm.write(MessageWriteTask(7, message.attachments.single(), SwitchLambda(0, FileContentDto("a", "/uploads/1/a"))))
        val stored = realm.query<MessageDb>().find().single()
        assertEquals(3, stored.status)
        assertEquals("/uploads/1/a" to 1, stored.attachments.single().let { it.link to it.status })
        // Run as a write block, this copies the unmanaged message into the realm and returns the
        // managed copy, so the realm now holds two rows.
        val copy = realm.write(SwitchLambda(1, MessageDb().apply { text = "copied" })) as MessageDb
        assertTrue(copy.isManaged())
        assertEquals(2, realm.query<MessageDb>().count().find())
    }

    @Test
    fun restCallsSucceedAgainstTheServer() = runBlocking {
        // The client key returned here addresses every later call for this chat.
        val start = repository.startChat("access-1") as ApiResult.Success
        val key = start.data.clientKey
        val sent = repository.sendMessage(key, store("hi", 0, null, type = 1))
        assertEquals(ApiResult.Success(InboxResultDto(true)), sent)
        server.reply(key, "answer", date = 2_000_000_000)
        // With these bounds the result holds only "hi", not the answer dated at the given instant.
        val window = repository.fetchMessages(key, null, Instant.fromEpochSeconds(2_000_000_000)) as ApiResult.Success
        assertEquals(listOf("hi"), window.data.messages.map { it.text })
        assertTrue(repository.markAsRead(key) is ApiResult.Success)
        // markAsRead reaches the server: the operator's answer there now has status 1.
        assertEquals(1, server.client(key)!!.messages.single { it.text == "answer" }.status)

        val file = File.createTempFile("photo one", ".png").apply { writeBytes(ByteArray(3) { it.toByte() }) }
        // The file name contains a space; the server stores it with an underscore in its place.
        val upload = repository.uploadAttachment(AttachmentFile(file, "photo one.png", "image/png", 3)) as ApiResult.Success
        assertEquals("photo_one.png", upload.data.fileName)
        assertTrue(upload.data.contentPath.endsWith("/photo_one.png"))
    }

    @Test
    fun restFailuresAreMapped() = runBlocking {
        // Reads the message and code out of a Failure, throwing if the result succeeded.
        fun message(result: ApiResult<*>) = (result as ApiResult.Failure).error.let { it.message to it.code }
        // Every server error with a JSON error body maps to code 5 with the server's message.
        assertEquals("Access token refused" to 5, message(repository.startChat("")))
        assertEquals("Unknown widget or client" to 5, message(repository.markAsRead("nobody")))
        server.fault = ChatServer.Fault.UNAVAILABLE
        assertEquals("Server is unavailable" to 5, message(repository.startChat("a")))
        server.fault = ChatServer.Fault.FAILING
        assertEquals("Internal failure" to 5, message(repository.startChat("a")))
        // An error body that is not the error JSON leaves the exception's own message.
        server.fault = ChatServer.Fault.OVERLOADED
        // The error body is not JSON, so the message is the exception's own text, which includes
        // 503.
        assertTrue(message(repository.markAsRead("a")).let { it.second == 5 && "503" in it.first!! })
        server.fault = ChatServer.Fault.GARBLED
        // A garbled answer gives code 0.
        assertEquals(0, (repository.startChat("a") as ApiResult.Failure).error.code)
        server.stop()
        // With the server stopped the request cannot connect at all, and the code is 1.
        assertEquals(1, (repository.startChat("a") as ApiResult.Failure).error.code)
    }
}
