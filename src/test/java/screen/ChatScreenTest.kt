package screen

import app.connection.ConnectionState
import chatserver.ChatServer
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChatScreenTest {
    private val server = ChatServer("widget-1").start(8093)

    @After
    fun close() = server.stop()

    @Test
    fun theAppShowsTheChatConnectedWithItsMessages() = runBlocking {
        val screen = Screen("screen-user")
        screen.until("connection") { screen.client.connectionStateFlow.value == ConnectionState.CONNECTED }
        screen.until("empty notice") { screen.texts().any { it.startsWith("Сперва ответит наш робот") } }
        val key = UUID.nameUUIDFromBytes("screen-user".toByteArray()).toString()
        server.assignOperator(key, "Анна", null)
        server.reply(key, "see https://example.com now")
        screen.until("message") { screen.texts().any { it.contains("example.com") } }
        println(screen.texts())
        assertTrue(screen.texts().contains("Анна"))
    }
}
