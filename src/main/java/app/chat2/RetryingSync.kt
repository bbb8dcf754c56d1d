package app.chat2

import app.chat.ChatClient

/**
 * Each step is caught on its own, so a failed disconnect still leads to a connect. Failures are
 * dropped silently.
 */
internal suspend fun retryingSync(sync: ChatClient) {
    runCatching {
        sync.disconnect()
    }

    runCatching {
        sync.connect(null)
    }
}
