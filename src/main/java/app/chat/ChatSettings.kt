/*
 * Carries the auth token and the REST, socket and storage hosts for the chat. Only logLevel can
 * change; security, ten retries, a 1000 ms timeout and an OkHttp client are fixed for each
 * instance.
 */
package app.chat

import io.ktor.client.plugins.logging.LogLevel
import okhttp3.OkHttpClient

data class ChatSettings(
    val authToken: String,
    val baseHost: String,
    val wsHost: String,
    val storageHost: String
) {
    var logLevel: LogLevel = LogLevel.INFO
    val secure: Boolean = true
    val retryCount: Int = 10
    val timeoutMs: Long = 1000L
    val httpClient: OkHttpClient = OkHttpClient(OkHttpClient().newBuilder())

    override fun toString(): String {
        return "Settings(authToken=" + authToken + ", baseHost=" + baseHost + ", wsHost=" + wsHost + ", storageHost=" + storageHost + ")"
    }
}
