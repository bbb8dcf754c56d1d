/*
 * Holds one Ktor client for the chat server and exposes each REST call as a suspend function that
 * returns the raw response. Each request names its route with a typed resource object. The
 * Resources plugin turns that object into a path, resolved against the base host. JSON bodies are
 * written with ApiJson, and the attachment upload is sent as multipart form data instead.
 */
package api

import app.chat.AttachmentFile
import app.chat.ChatSettings
import app.network.resources.Inbox
import app.network.resources.MessagesRequest
import app.network.resources.Read
import app.network.resources.StarResource
import app.network.resources.UploadAttach
import app.sync.MessageWriteTask
import chat.network.ApiJson
import chat.network.models.InboxRequestDto
import chat.network.models.ReadRequestDto
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.plugins.logging.Logging
import io.ktor.client.plugins.resources.Resources
import io.ktor.client.plugins.resources.get
import io.ktor.client.plugins.resources.post
import io.ktor.client.request.forms.MultiPartFormDataContent
import io.ktor.client.request.forms.formData
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpResponse
import io.ktor.http.ContentType
import io.ktor.http.contentType
import io.ktor.serialization.kotlinx.json.json
import kotlinx.datetime.Instant

/**
 * The chat server's REST calls. Each returns the raw response; 3xx, 4xx and 5xx answers throw, as
 * the repository's catch blocks expect.
 */
class ChatApi(private val settings: ChatSettings) {
    private val client = HttpClient(OkHttp) {
        expectSuccess = true
        // Reuses the OkHttpClient from the settings, so its own timeouts and interceptors apply to
        // every call.
        engine { preconfigured = settings.httpClient }
        // Needed so that get and post accept route objects instead of URLs.
        install(Resources)
        install(ContentNegotiation) { json(ApiJson) }
        install(Logging) { level = settings.logLevel }
        defaultRequest { url(settings.baseHost) }
    }

    /**
     * Null bounds stay null, and a bound is cut to whole epoch seconds, so an instant 1.9 seconds
     * after the epoch becomes 1.
     */
    suspend fun fetchMessages(token: String, from: Instant?, to: Instant?): HttpResponse =
        client.get(MessagesRequest(token, settings.authToken, from?.epochSeconds, to?.epochSeconds))

    suspend fun sendMessage(request: InboxRequestDto): HttpResponse = client.post(Inbox()) {
        // Without the JSON content type, ContentNegotiation would not serialize the DTO body.
        contentType(ContentType.Application.Json)
        setBody(request)
    }

    suspend fun markAsRead(token: String): HttpResponse = client.post(Read()) {
        contentType(ContentType.Application.Json)
        // The auth token goes first and the chat token second.
        setBody(ReadRequestDto(settings.authToken, token))
    }

    suspend fun startChat(token: String): HttpResponse = client.get(StarResource(settings.authToken, token))

    suspend fun uploadAttachment(file: AttachmentFile): HttpResponse = client.post(UploadAttach()) {
        setBody(MultiPartFormDataContent(formData { MessageWriteTask(1, lazyOf(settings), file).invoke(this) }))
    }
}
