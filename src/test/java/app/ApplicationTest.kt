/*
 * Checks under Robolectric that the application's Koin graph provides a ChatClient that reaches a
 * local test chat server on port 8093. The client connects, a message it creates arrives at the
 * server, and the graph's Context is the application itself. The server starts with each test
 * instance and stops after each test.
 */
package app

import app.chat.ChatClient
import app.connection.ConnectionState
import chatserver.ChatServer
import client.until
import com.madbrains.ekomobile.MainApplication
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ApplicationTest {
    private val server = ChatServer("widget-1").start(8093)

    @After
    fun close() = server.stop()

    @Test
    fun theApplicationJoinsTheChatClientToTheConfiguredServer() = runBlocking {
        val application = RuntimeEnvironment.getApplication() as MainApplication
        val client = application.koin.get<ChatClient>()
        // connect returns the client key. The server indexes its per-client record by that key,
        // which the delivery check below uses.
        val key = client.connect("access-1")!!
        until("connection") { client.connectionStateFlow.value == ConnectionState.CONNECTED }
        client.createMessage("from the app")
        until("delivery") { server.client(key)!!.messages.any { it.text == "from the app" } }
        assertEquals(application, application.koin.get<android.content.Context>())
        client.disconnect()
    }
}
