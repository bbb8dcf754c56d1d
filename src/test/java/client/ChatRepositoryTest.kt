/*
 * Exercises the chat client end to end against the ChatServer that TestChat starts: connecting,
 * the operator header fed by the socket, read receipts, REST sends and failed uploads. Each test
 * gets a fresh TestChat with one number field, and close tears down its client, realm and server
 * after every test. Most steps act on the server or the client and then poll with until, because
 * socket frames and history loads arrive on other threads.
 */
package client

import app.chat.AttachmentWriteCoroutine
import app.chat.refreshChat
import app.chat.sendMessageTask
import chat.network.models.ClientFieldDto
import chatserver.ChatServer
import com.pririnor.pririnor_sdk.datasource.database.models.AttachmentDb
import com.pririnor.pririnor_sdk.datasource.database.models.MessageDb
import errors.AppError
import fields.CustomField
import fields.FieldType
import io.realm.kotlin.ext.realmListOf
import kotlinx.coroutines.runBlocking
import model.ChatState
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChatRepositoryTest {
    /**
     * The server offers one client field with id 4 and type string "number"; the first test
     * expects it as a CustomField with FieldType.NUMBER.
     */
    private val chat = TestChat(listOf(ClientFieldDto(4, mapOf("en" to "Order"), "number", "")))
    private val client = chat.client

    @After
    fun close() = chat.close()

    @Test
    fun connectingStartsTheChatAndLoadsTheHistoryWithItsOperator() = runBlocking {
        val key = chat.connected()
        chat.server.assignOperator(key, "Eve", "/avatars/eve.png")
        chat.server.reply(key, "hello")
        // Disconnecting and wiping the realm before reconnecting means the reply and header
        // checked below can only come from what the second connect reloads from the server.
        chat.client.disconnect()
        chat.realm.write { deleteAll() }
        chat.connected()
        until("fields") { client.statusesFlow.value.isNotEmpty() }
        assertEquals(listOf(CustomField(4, mapOf("en" to "Order"), FieldType.NUMBER, "")), client.statusesFlow.value)
        // The key returned by connect is stored under "client_id" and is the token the socket
        // uses.
        assertEquals(key, chat.prefs.getString("client_id", null))
        assertEquals(key, chat.socket.token)
        until("history") { chat.messages().any { it.text == "hello" } }
        // The avatar path is joined onto the server's base URL. With a null avatar the header
        // holds just the base URL, as the next test shows.
        val header = ChatState("Eve", "${chat.server.baseUrl}/avatars/eve.png")
        until("header") { client.activeChatState.value == header }

        // Refreshing with another client's key sets the header back to null.
        val other = chat.connected("access-2")
        client.refreshChat(other, null, null)
        assertNull(client.activeChatState.value)
    }

    @Test
    fun theSocketFeedsTheOperatorHeader() = runBlocking {
        val key = chat.connected()
        chat.server.typing(key, true)
        // Typing before any operator is assigned must leave the header null. The pause gives a
        // wrong update time to arrive before the check.
        Thread.sleep(300)
        assertNull(client.activeChatState.value)
        chat.server.assignOperator(key, "Bob", null)
        until("operator") { client.activeChatState.value == ChatState("Bob", chat.server.baseUrl) }
        chat.server.typing(key, true)
        // Once an operator is known, typing sets the third ChatState field.
        until("typing") { client.activeChatState.value == ChatState("Bob", chat.server.baseUrl, true) }
    }

    @Test
    fun theOperatorReadingAMessageReloadsTheWindow() = runBlocking {
        val key = chat.connected()
        client.createMessage("read me")
        until("delivery") { chat.server.client(key)!!.messages.any { it.text == "read me" } }
        val sent = chat.server.client(key)!!.messages.single()
        // Counts the frames carrying "messages" before the read mark. A rise afterwards shows the
        // client asked for the history again.
        val loads = chat.server.frames.count { it.contains("\"messages\"") }
        chat.server.markRead(key, sent.id)
        until("reload") { chat.server.frames.count { it.contains("\"messages\"") } > loads }
    }

    @Test
    fun restSendMarksTheMessageAndFailuresGoToTheErrorHandler() = runBlocking {
        val key = chat.connected()
        val message = chat.realm.write { copyToRealm(MessageDb().apply { text = "by rest"; type = 1 }) }
        client.sendMessageTask(key, message)
        // A successful REST send stores status 1 on the realm message.
        assertEquals(1, chat.messages().single().status)
        assertEquals("by rest", chat.server.client(key)!!.messages.single().text)
        chat.server.fault = ChatServer.Fault.FAILING
        // With the FAILING fault the send does not throw here. The error reaches errorFlow as an
        // AppError carrying the server's message.
        client.sendMessageTask(key, message)
        assertEquals("Internal failure", (client.errorFlow.value as AppError).message)
    }

    @Test
    fun failedUploadsAreMarkedAndIncomingMessagesRead() = runBlocking {
        val message = chat.realm.write {
            copyToRealm(MessageDb().apply { type = 2; attachments = realmListOf(AttachmentDb()) })
        }
        val error = IllegalStateException("upload failed")
        // Invoked with an error, AttachmentWriteCoroutine rethrows that same instance after
        // setting the attachment's status to 3.
        val thrown = assertThrows(IllegalStateException::class.java) {
            runBlocking { AttachmentWriteCoroutine(client, message.attachments.single()).invoke(error) }
        }
        assertTrue(thrown === error)
        assertEquals(3, chat.messages().single().attachments.single().status)
        // markIncomingAsRead sets read to 1 on the stored message, which was created with defaults
        // apart from its type and attachment.
        client.markIncomingAsRead()
        assertEquals(1, chat.messages().single().read)
    }
}
