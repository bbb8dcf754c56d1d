/*
 * Builds a whole chat client wired as the app wires it: a started ChatServer, settings pointing at
 * its URLs, Robolectric shared preferences, an in-memory realm, and the MessageRepository,
 * SocketClient and ChatClient on top. Tests call connected first to get a client key once the
 * history has loaded. close must follow every test. It disconnects before the realm closes and the
 * server stops. The top-level until is the polling wait that every test relies on.
 */
package client

import android.content.Context
import api.ChatApi
import app.chat.ChatClient
import app.chat.ChatSettings
import app.chat.messages.MessageRepository
import app.connection.ConnectionState
import app.storage.ClientStorage
import app.storage.PreferenceStore
import chatserver.ChatServer
import chat.network.models.ClientFieldDto
import com.pririnor.pririnor_sdk.datasource.database.models.AttachmentDb
import com.pririnor.pririnor_sdk.datasource.database.models.MessageDb
import io.realm.kotlin.Realm
import io.realm.kotlin.RealmConfiguration
import io.realm.kotlin.ext.query
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.robolectric.RuntimeEnvironment
import pririnor.socket.SocketClient

/** A chat client joined as the app joins it, against a stand-in server of its own. */
class TestChat(fields: List<ClientFieldDto> = emptyList()) {
    val server = ChatServer("widget-1", fields).start()
    val settings = ChatSettings("widget-1", server.baseUrl, server.socketUrl, server.baseUrl)
    val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("chat", Context.MODE_PRIVATE)
    /**
     * A random realm name per instance keeps tests from seeing each other's messages, even though
     * they share one directory.
     */
    val realm = Realm.open(
        RealmConfiguration.Builder(setOf(MessageDb::class, AttachmentDb::class))
            .inMemory().directory("target/realm").name("client-${UUID.randomUUID()}").build()
    )
    val repository = MessageRepository(settings, realm, ChatApi(settings))
    val socket = SocketClient(settings, repository)
    val client = ChatClient(ClientStorage(PreferenceStore(prefs, commit = true)), socket, repository, repository, settings)

    fun messages() = realm.query<MessageDb>().find()

    /** Connects, and waits until the history the client loads once connected has come. */
    fun connected(token: String = "access-1"): String = runBlocking {
        // Counts earlier "/messages" requests, so the wait below needs a new history request, not
        // one from a previous connect.
        val histories = server.requests.count { it == "/messages" }
        val key = client.connect(token)!!
        until("connection") { client.connectionStateFlow.value == ConnectionState.CONNECTED }
        until("session") { server.client(key)!!.sessions.isNotEmpty() }
        until("history") { server.requests.count { it == "/messages" } > histories }
        // Gives the history response time to be handled after its request is seen.
        Thread.sleep(200)
        key
    }

    fun close() {
        client.disconnect()
        realm.close()
        server.stop()
    }
}

/**
 * Exceptions from check count as false, so a check can read something not there yet, such as
 * server.client(key)!!, and just retry. It polls every 20 ms and throws AssertionError once the
 * given seconds have passed.
 */
fun until(what: String, seconds: Int = 10, check: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000
    while (!runCatching(check).getOrDefault(false)) {
        if (System.currentTimeMillis() > end) throw AssertionError("Timed out waiting for $what")
        Thread.sleep(20)
    }
}
