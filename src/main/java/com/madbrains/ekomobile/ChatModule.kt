/*
 * Registers the chat SDK with Koin as singles. Each one is built on first request and then shared
 * within the container. Dependencies are found by type through get(), so everything rests on the
 * Context that the application declares.
 */
package com.madbrains.ekomobile

import android.content.Context
import api.ChatApi
import app.chat.ChatClient
import app.chat.ChatSettings
import app.chat.messages.MessageRepository
import app.storage.ClientStorage
import app.storage.PreferenceStore
import com.pririnor.pririnor_sdk.datasource.database.models.AttachmentDb
import com.pririnor.pririnor_sdk.datasource.database.models.MessageDb
import io.realm.kotlin.Realm
import io.realm.kotlin.RealmConfiguration
import org.koin.dsl.module
import pririnor.socket.SocketClient

/** The chat SDK as the app joins it, a new module (with its own singles) for each start; the server
 * it talks to is set in the chat_* strings. */
fun chatModule() = module {
    single {
        val context: Context = get()
        val baseUrl = context.getString(R.string.chat_base_url)
        // The base URL fills both the second and the fourth parameter.
        ChatSettings(context.getString(R.string.chat_widget_token), baseUrl, context.getString(R.string.chat_socket_url), baseUrl)
    }
    // A private preferences file named chat, written with apply because commit is left false.
    single { ClientStorage(PreferenceStore(get<Context>().getSharedPreferences("chat", Context.MODE_PRIVATE))) }
    single {
        val schema = setOf(MessageDb::class, AttachmentDb::class)
        // Opened inside filesDir on first request. Only the two listed classes belong to this
        // Realm's schema.
        Realm.open(RealmConfiguration.Builder(schema).directory(get<Context>().filesDir.path).build())
    }
    // ChatApi is built here rather than declared, so the repository holds the only instance.
    single { MessageRepository(get(), get(), ChatApi(get())) }
    single { SocketClient(get(), get()) }
    single {
        val repository: MessageRepository = get()
        // The single repository instance fills two of ChatClient's parameters.
        ChatClient(get(), get(), repository, repository, get())
    }
}
