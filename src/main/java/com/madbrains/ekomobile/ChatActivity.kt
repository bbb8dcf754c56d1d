/*
 * Opens the chat. It takes ChatClient from the application's Koin container, starts connecting and
 * shows ChatScreen inside a Material theme.
 */
package com.madbrains.ekomobile

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.lifecycle.lifecycleScope
import app.chat.ChatClient
import app.chat2.ChatScreen
import kotlinx.coroutines.launch

/** The launcher: connects the chat with the user's access token (or the stored key) and shows it. */
class ChatActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val client = (application as MainApplication).koin.get<ChatClient>()
        // Runs in lifecycleScope, so connecting is cancelled if the activity is destroyed first. A
        // missing extra passes null.
        lifecycleScope.launch { client.connect(intent.getStringExtra(EXTRA_ACCESS_TOKEN)) }
        // The back arrow finishes the activity.
        setContent { MaterialTheme { ChatScreen(client, ::finish) } }
    }

    companion object {
        const val EXTRA_ACCESS_TOKEN = "access_token"
    }
}
