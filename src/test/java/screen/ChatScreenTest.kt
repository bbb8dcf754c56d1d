/*
 * Runs the whole app against ChatServer, one scenario per class. Each scenario drives the UI
 * through Screen's helpers and checks both what the screen shows and what the server received.
 * ScreenTest starts the server on a fixed port for every test and stops it afterwards. open makes
 * a Screen for a token, waits for its client to connect and returns the key the server files that
 * client's messages under. Scenarios make the server reply, assign an operator or refuse
 * connections, then wait with until for the screen or the server to show the result.
 */
package screen

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.provider.MediaStore
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.style.TextDecoration
import androidx.core.content.FileProvider
import app.connection.ConnectionState
import chat.network.models.AttachmentDto
import chat.network.models.MessageDto
import chatserver.ChatServer
import com.madbrains.ekomobile.MainApplication
import io.realm.kotlin.Realm
import java.io.File
import java.util.UUID
import kotlinx.coroutines.runBlocking
import model.ReadState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * The app against the stand-in server, one job a class: Compose keeps its main-thread dispatcher
 * from a process's first test, so each class runs in a process of its own.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
abstract class ScreenTest {
    /**
     * Created with each test instance on port 8093. It is stopped after every test so the next one
     * can bind the port again.
     */
    protected val server = ChatServer("widget-1").start(8093)

    @After
    fun close() = server.stop()

    protected fun open(token: String): Pair<Screen, String> {
        val screen = Screen(token)
        screen.until("connection") { screen.client.connectionStateFlow.value == ConnectionState.CONNECTED }
        // The key is the name-based UUID of the token's bytes, which is what server.client(key)
        // looks up.
        return screen to UUID.nameUUIDFromBytes(token.toByteArray()).toString()
    }
}

class ChatScreenTest : ScreenTest() {
    @Test
    fun theConnectedChatShowsItsMessagesNewestAtTheBottom() = runBlocking {
        val (screen, key) = open("user-1")
        // An empty chat shows a notice starting with this text. The test checks it is gone once
        // messages arrive.
        screen.until("empty notice") { screen.texts().any { it.startsWith("Сперва ответит наш робот") } }
        server.assignOperator(key, "Анна", null)
        server.reply(key, "first")
        // The file is 1536 bytes, and 1536 / 1024 = 1.5, which shows as "1.50 KB".
        server.reply(key, "second, with a file", AttachmentDto(5, 1536, "application/pdf", server.storeUpload("terms.pdf", ByteArray(1536)), "terms.pdf"))
        screen.until("messages") { "second, with a file" in screen.texts() }
        assertTrue(screen.texts().containsAll(listOf("Анна", "first", "terms.pdf", "1.50 KB")))
        assertFalse(screen.texts().any { it.startsWith("Сперва") })
        // A smaller top is higher on screen, so the earlier "first" sits above "second".
        assertTrue(screen.node("first").boundsInRoot.top < screen.node("second").boundsInRoot.top)

        // After a send the list goes back to the newest message, wherever it was scrolled to.
        repeat(12) { server.reply(key, "more $it") }
        screen.until("more messages") { "more 11" in screen.texts() }
        // The message list is the only node here that offers ScrollToIndex.
        val list = screen.nodes().first { it.config.getOrNull(SemanticsActions.ScrollToIndex) != null }
        // Scrolling to index 13 takes "more 11" out of view, as the next wait confirms.
        list.config[SemanticsActions.ScrollToIndex].action!!(13)
        screen.until("scrolled up") { "more 11" !in screen.texts() }
        screen.type("mine")
        screen.click("Отправить")
        // Until the server confirms it, a message sent in the same second as "more 11" sorts below it.
        screen.until("the newest in view") { screen.texts().containsAll(listOf("mine", "more 11")) }
        // The user's own messages stand on the other side.
        assertTrue(screen.node("mine").boundsInRoot.left > screen.node("more 11").boundsInRoot.left)
    }

}

class LinkTest : ScreenTest() {
    @Test
    fun linksAreUnderlinedAndOnlyATapOnOneOpensIt() = runBlocking {
        val (screen, key) = open("user-2")
        server.reply(key, "see https://example.com/terms now")
        screen.until("message") { screen.texts().any { it.startsWith("see") } }
        val text = screen.node("see").config[SemanticsProperties.Text].first()
        // Exactly one span style, the link's.
        val link = text.spanStyles.single()
        assertEquals(TextDecoration.Underline, link.item.textDecoration)
        assertEquals("https://example.com/terms", text.text.substring(link.start, link.end))
        // Offset 1 falls inside "see", outside the link, so no activity starts.
        screen.tap("see", 1)
        assertEquals(null, shadowOf(screen.activity).nextStartedActivity)
        // Three characters into the URL, the tap opens an ACTION_VIEW intent carrying that URL.
        screen.tap("see", link.start + 3)
        val opened = shadowOf(screen.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("https://example.com/terms", opened.dataString)
    }

}

class AttachmentDownloadTest : ScreenTest() {
    @Test
    fun attachmentsDownloadAndOpenThroughTheFileProvider() = runBlocking {
        val (screen, key) = open("user-3")
        server.reply(key, "a picture", AttachmentDto(6, 100, "image/png", server.storeUpload("p.png", ByteArray(100)), "p.png"))
        screen.until("picture") { "a picture" in screen.texts() }
        // The preview starts its download by itself, once.
        screen.until("preview download") { screen.downloads().requestCount == 1 }
        // Its cancel drops the request, and it does not start again by itself.
        screen.clickBeside("a picture")
        screen.until("cancelled") { screen.downloads().requestCount == 0 }
        server.reply(key, "a file", AttachmentDto(7, 1536, "application/pdf", server.storeUpload("terms.pdf", ByteArray(1536)), "terms.pdf"))
        screen.until("file") { "terms.pdf" in screen.texts() }
        // Unlike the picture, the file starts downloading only when the control beside its name is
        // clicked.
        screen.clickBeside("terms.pdf")
        screen.until("file download") { screen.downloads().requestCount == 1 }
        // The system's part: the file lands where it was asked to, and the download reports done.
        screen.finishDownload("terms.pdf", ByteArray(1536))
        // The click fails until the downloaded file can be opened, so until keeps retrying until a
        // click succeeds.
        screen.until("downloaded") { runCatching { screen.click("terms.pdf") }.isSuccess }
        // The file opens through a chooser wrapping a VIEW intent that carries the app's
        // FileProvider URI and the attachment's MIME type.
        val chooser = shadowOf(screen.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val view = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("com.madbrains.ekomobile.provider", view.data!!.authority)
        assertEquals("application/pdf", view.type)
    }

}

class AttachmentSheetTest : ScreenTest() {
    @Test
    fun theSheetReadsAPickedFileIntoTheDraftAndSendUploadsIt() = runBlocking {
        val (screen, key) = open("user-4")
        screen.click("Прикрепить")
        // The sheet offers three sources: camera, image and file.
        screen.until("sheet") { screen.texts().containsAll(listOf("Сделать фото", "Выбрать изображение", "Выбрать файл")) }
        screen.click("Выбрать файл")
        screen.until("picker") { shadowOf(screen.activity).peekNextStartedActivityForResult() != null }
        val picker = shadowOf(screen.activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        // A 1536-byte file under the app's external files folder, which the FileProvider can
        // serve.
        val file = File(screen.activity.getExternalFilesDir("attachments"), "note.txt").apply { writeText("x".repeat(1536)) }
        val uri = FileProvider.getUriForFile(screen.activity, "com.madbrains.ekomobile.provider", file)
        // The picked URI comes back as the GET_CONTENT result, as a picker would return it.
        shadowOf(screen.activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(uri))
        // The sheet has closed and the draft names the file.
        screen.until("draft") { "note.txt" in screen.texts() && "Выбрать файл" !in screen.texts() }
        screen.type("the caption")
        screen.click("Отправить")
        screen.until("upload") { server.client(key)!!.messages.any { it.text == "the caption" && it.attachments.orEmpty().size == 1 } }
        // The attachment went up through the /upload_attach request.
        assertTrue(server.requests.contains("/upload_attach"))
        // Only the sent message names the file now: the draft was cleared.
        screen.until("sent message") { "the caption" in screen.texts() }
        assertEquals(1, screen.texts().count { it == "note.txt" })

        // A camera picture, with the permission granted: the picture's file goes into the draft.
        shadowOf(screen.activity.application).grantPermissions(Manifest.permission.CAMERA)
        screen.click("Прикрепить")
        screen.until("sheet") { "Сделать фото" in screen.texts() }
        screen.click("Сделать фото")
        screen.until("camera") { shadowOf(screen.activity).peekNextStartedActivityForResult() != null }
        val camera = shadowOf(screen.activity).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
        // The app made exactly one camera_ file in its cache before starting the camera. Writing
        // into it plays the camera's part.
        screen.activity.cacheDir.listFiles()!!.single { it.name.startsWith("camera_") }.writeBytes(ByteArray(10))
        // RESULT_OK without data: the picture comes from the file the app prepared, not from the
        // result intent.
        shadowOf(screen.activity).receiveResult(camera.intent, Activity.RESULT_OK, null)
        screen.until("picture in the draft") { screen.texts().any { it.startsWith("camera_") } }
    }

}

class ResendTest : ScreenTest() {
    @Test
    fun aFailedMessageIsResentAndErrorsShowInTheSnackbar() = runBlocking {
        val (screen, key) = open("user-5")
        // The connection goes and every reconnect is refused: the send fails and the error shows.
        server.refused.add(key)
        // Disconnecting forces a reconnect, and the server refuses it.
        screen.client.disconnect()
        screen.type("lost")
        screen.click("Отправить")
        // The failed message offers a resend action.
        screen.until("resend") { "Отправить еще раз" in screen.texts() }
        screen.until("error") { screen.texts().any { it.contains("refused") } }
        server.refused.remove(key)
        // Connections are allowed again and the client reconnects before the resend.
        screen.client.connect(null)
        screen.until("reconnected") { screen.client.connectionStateFlow.value == ConnectionState.CONNECTED }
        screen.click("Отправить еще раз")
        // After the resend the same text reaches the server.
        screen.until("delivery") { server.client(key)!!.messages.any { it.text == "lost" } }
        screen.until("resend gone") { "Отправить еще раз" !in screen.texts() }
        // Going back finishes the activity.
        screen.click("Назад")
        assertTrue(screen.activity.isFinishing)
    }
}

class OlderHistoryTest : ScreenTest() {
    @Test
    fun theOldestMessageInViewAsksForTheWindowBeforeIt() = runBlocking {
        val (screen, key) = open("user-6")
        // The server holds a message the app was never given, older than any it shows.
        val before = (System.currentTimeMillis() / 1000).toInt() - 3600
        // Added straight to the server's record and never pushed, so only a history request can
        // bring it to the app.
        server.client(key)!!.messages.add(MessageDto(1, null, null, "older", before, 0, 2, 2))
        server.reply(key, "recent")
        // "older" showing means the app asked for the window before its oldest message.
        screen.until("older history") { "older" in screen.texts() }
        assertTrue(screen.node("older").boundsInRoot.top < screen.node("recent").boundsInRoot.top)
    }
}

class ReadMarkTest : ScreenTest() {
    @Test
    fun incomingMessagesInViewAreMarkedReadInTheStoreAndOnTheServer() = runBlocking {
        val (screen, key) = open("user-7")
        server.reply(key, "hello")
        screen.until("message") { "hello" in screen.texts() }
        // The server's record of the message takes status 1 once the app has marked it.
        screen.until("read on the server") { server.client(key)!!.messages.single().status == 1 }
        // The store's single chat entry turns to READ as well.
        screen.until("read in the store") { screen.client.chatListFlow.value.single().read == ReadState.READ }
        // The mark went to the server through the /read request.
        assertTrue(server.requests.contains("/read"))
    }
}
