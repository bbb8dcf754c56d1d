/*
 * Runs the whole app under Robolectric against a local ChatServer on a fixed port. It waits for
 * the socket connection, has the server assign an operator and send a text and an image
 * attachment, completes the picture's download, then types and sends a reply and waits until both
 * the server and the screen show it. Finally it saves a screenshot and prints the screen's texts.
 * runBlocking holds the test thread while Screen.until pumps the main looper, and the server is
 * stopped in finally even when a step fails.
 */
package start

import app.connection.ConnectionState
import chat.network.models.AttachmentDto
import chatserver.ChatServer
import io.github.aakira.napier.DebugAntilog
import io.github.aakira.napier.Napier
import java.io.File
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import screen.Screen

/**
 * The README's start command: the stand-in server on 127.0.0.1:8093, then the app as Android starts
 * it (MainApplication, then the launcher activity). An operator answers and the user replies; the
 * app's log is printed and the screen is saved as target/chat-screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {
    @Test
    fun start() = runBlocking {
        // Sends Android's log and Napier's output to standard output, so the app's log is printed
        // with the test.
        ShadowLog.stream = System.out
        Napier.base(DebugAntilog())
        val server = ChatServer("widget-1").start(8093)
        try {
            val screen = Screen("demo-user")
            screen.until("connection") { screen.client.connectionStateFlow.value == ConnectionState.CONNECTED }
            // The server's calls below find the client by this key: the name-based UUID of the
            // user id's bytes.
            val key = UUID.nameUUIDFromBytes("demo-user".toByteArray()).toString()
            server.assignOperator(key, "Анна", null)
            server.reply(key, "Здравствуйте! Условия здесь: https://example.com/terms")
            // Read relative to the working directory, so the test has to run from the project
            // root.
            val image = File("src/main/res/drawable/ic_attach_image.png").readBytes()
            // storeUpload returns the link that the attachment below points to.
            val link = server.storeUpload("photo.png", image)
            server.reply(key, "Фото", AttachmentDto(1, image.size, "image/png", link, "photo.png"))
            screen.until("messages") { screen.texts().contains("Фото") }
            // The system's DownloadManager part: the picture the preview asked for lands in its file.
            screen.until("picture download") { screen.downloads().requestCount == 1 }
            screen.finishDownload("photo.png", image)
            // Nothing on screen signals that the picture is drawn, so the test keeps pumping the
            // looper for two seconds of real time.
            val shown = System.currentTimeMillis() + 2000
            screen.until("picture shown") { System.currentTimeMillis() > shown }
            screen.type("Спасибо, посмотрю")
            screen.click("Отправить")
            // Checks the server's copy first, so a message that only appears locally does not
            // count as delivered.
            screen.until("delivery") { server.client(key)!!.messages.any { it.text == "Спасибо, посмотрю" } }
            screen.until("the sent message") { screen.texts().contains("Спасибо, посмотрю") }
            screen.png(File("target/chat-screen.png"))
            println("The screen shows: ${screen.texts()}")
            println("Saved target/chat-screen.png")
        } finally {
            // Frees the fixed port for the next run.
            server.stop()
        }
    }
}
