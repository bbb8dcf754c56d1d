// A stand-in for the chat backend, which can't be had: an in-memory server on 127.0.0.1 with the
// REST calls ChatApi makes and the web socket SocketClient opens. Every answer is computed from
// its state and the requests; the operator's side is the methods at the bottom.
package chatserver

import app.network.resources.MessagesRequest
import app.socket.event.SocketEventSerializer
import chat.network.ApiJson
import chat.network.models.ApiError
import chat.network.models.ApiInternalError
import chat.network.models.AttachmentDto
import chat.network.models.ChatCenterDto
import chat.network.models.ClientFieldDto
import chat.network.models.FileContentDto
import chat.network.models.InboxRequestDto
import chat.network.models.InboxResultDto
import chat.network.models.MessageDto
import chat.network.models.MessagesDto
import chat.network.models.OperatorDto
import chat.network.models.ReadRequestDto
import chat.network.models.SendClientParamsRequestDto
import chat.network.models.StartResponseDto
import events.ActionEvent
import events.BaseEvent
import events.MessagePayload
import events.MessageReadPayload
import events.OperatorChangePayload
import events.OperatorTypingPayload
import events.SimpleEvent
import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.application.ApplicationCall
import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.request.path
import io.ktor.server.request.receiveChannel
import io.ktor.server.request.receiveText
import io.ktor.server.response.respondBytes
import io.ktor.server.response.respondText
import io.ktor.server.routing.get
import io.ktor.server.routing.post
import io.ktor.server.routing.routing
import io.ktor.server.websocket.DefaultWebSocketServerSession
import io.ktor.server.websocket.WebSockets
import io.ktor.server.websocket.webSocket
import io.ktor.utils.io.toByteArray
import io.ktor.websocket.CloseReason
import io.ktor.websocket.Frame
import io.ktor.websocket.close
import io.ktor.websocket.readText
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicLong
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

class ChatServer(
    private val widgetToken: String,
    private val customFields: List<ClientFieldDto> = emptyList(),
) {
    /** A fault every REST call answers with while it is set. */
    enum class Fault { UNAVAILABLE, FAILING, GARBLED, OVERLOADED }

    class Client(val key: String) {
        val messages = CopyOnWriteArrayList<MessageDto>()
        val params = ConcurrentHashMap<String, String>()
        var operator: OperatorDto? = null
        val sessions = CopyOnWriteArrayList<DefaultWebSocketServerSession>()
    }

    private val json = Json { ignoreUnknownKeys = true }
    private val events = SocketEventSerializer(BaseEvent.serializer())
    private val ids = AtomicLong(100)
    private val clients = ConcurrentHashMap<String, Client>()
    private val keys = ConcurrentHashMap<String, String>()
    private val uploads = ConcurrentHashMap<String, ByteArray>()

    /** Access tokens that /start refuses. */
    val refused: MutableSet<String> = ConcurrentHashMap.newKeySet()
    @Volatile var fault: Fault? = null
    /** The path of every REST call, in order. */
    val requests = CopyOnWriteArrayList<String>()
    /** Every text frame the clients sent, in order. */
    val frames = CopyOnWriteArrayList<String>()
    /** The socket closes that clients made, by their close codes. */
    val closeCodes = CopyOnWriteArrayList<Short>()

    private var engine: EmbeddedServer<*, *>? = null
    var port = 0
        private set
    val baseUrl get() = "http://127.0.0.1:$port"
    val socketUrl get() = "ws://127.0.0.1:$port/socket"

    fun start(port: Int = 0): ChatServer {
        val server = embeddedServer(CIO, port = port, host = "127.0.0.1") {
            install(WebSockets)
            routing {
                get("/start") { rest(call) { start(call) } }
                get("/messages") { rest(call) { messages(call) } }
                post("/inbox") { rest(call) { inbox(call) } }
                post("/read") { rest(call) { read(call) } }
                post("/upload_attach") { rest(call) { upload(call) } }
                get("/uploads/{id}/{name}") {
                    val bytes = uploads["${call.parameters["id"]}/${call.parameters["name"]}"]
                    if (bytes == null) call.respondText("", status = HttpStatusCode.NotFound)
                    else call.respondBytes(bytes, ContentType.Application.OctetStream)
                }
                webSocket("/socket") { session(this) }
            }
        }
        server.start(wait = false)
        engine = server
        this.port = runBlocking { server.engine.resolvedConnectors().first().port }
        return this
    }

    fun stop() {
        engine?.stop(0, 0)
        engine = null
    }

    fun client(key: String): Client? = clients[key]

    private suspend fun rest(call: ApplicationCall, handle: suspend () -> Unit) {
        requests.add(call.request.path())
        when (fault) {
            Fault.UNAVAILABLE -> call.respondText("Bad gateway", status = HttpStatusCode.BadGateway)
            Fault.FAILING -> call.respondText(
                encode(ApiInternalError.serializer(), ApiInternalError(500, "Internal failure")),
                ContentType.Application.Json, HttpStatusCode.InternalServerError,
            )
            Fault.GARBLED -> call.respondText("<html>", ContentType.Application.Json)
            Fault.OVERLOADED -> call.respondText("Try later", status = HttpStatusCode.ServiceUnavailable)
            null -> handle()
        }
    }

    private fun <T> encode(serializer: KSerializer<T>, value: T) = json.encodeToString(serializer, value)

    private suspend fun refuse(call: ApplicationCall, status: HttpStatusCode, message: String) =
        call.respondText(encode(ApiError.serializer(), ApiError(message, status.value, false)), ContentType.Application.Json, status)

    private suspend fun ok(call: ApplicationCall, text: String) = call.respondText(text, ContentType.Application.Json)

    /** The client a request names, when the widget token is right. */
    private suspend fun known(call: ApplicationCall, widget: String?, key: String?): Client? {
        val client = key?.let { clients[it] }
        if (widget != widgetToken || client == null) {
            refuse(call, HttpStatusCode.Unauthorized, "Unknown widget or client")
            return null
        }
        return client
    }

    private suspend fun start(call: ApplicationCall) {
        val access = call.request.queryParameters["client_key"] ?: ""
        if (call.request.queryParameters["id"] != widgetToken) return refuse(call, HttpStatusCode.NotFound, "Unknown widget")
        if (access.isEmpty() || access in refused) return refuse(call, HttpStatusCode.Forbidden, "Access token refused")
        // A known client key resumes that client; any other token gets a key of its own.
        val key = if (clients.containsKey(access)) access else keys.getOrPut(access) { UUID.nameUUIDFromBytes(access.toByteArray()).toString() }
        clients.getOrPut(key) { Client(key) }
        ok(call, encode(StartResponseDto.serializer(), StartResponseDto(key, ChatCenterDto(true), 1, customFields)))
    }

    private suspend fun messages(call: ApplicationCall) {
        val query = call.request.queryParameters
        val client = known(call, query["widget_token"], query["client_id"]) ?: return
        val window = window(client, query["created_after"]?.toLong(), query["created_before"]?.toLong())
        ok(call, encode(MessagesDto.serializer(), MessagesDto(ChatCenterDto(true), window, client.operator)))
    }

    private fun window(client: Client, after: Long?, before: Long?) = client.messages.filter {
        (after == null || it.date > after) && (before == null || it.date < before)
    }

    private suspend fun inbox(call: ApplicationCall) {
        val request = json.decodeFromString(InboxRequestDto.serializer(), call.receiveText())
        val client = known(call, request.widgetToken, request.clientId) ?: return
        keep(client, request)
        ok(call, encode(InboxResultDto.serializer(), InboxResultDto(true)))
    }

    /** Stores an outgoing message of the client; a repeated remote id updates the same message. */
    private fun keep(client: Client, request: InboxRequestDto): MessageDto {
        val old = client.messages.firstOrNull { it.mobileId != null && it.mobileId == request.remoteId }
        val message = MessageDto(
            old?.id ?: ids.incrementAndGet(), request.remoteId,
            request.attachments?.map { it.copy(id = it.id ?: ids.incrementAndGet()) },
            request.body, old?.date ?: now(), 0, 1, 1,
        )
        if (old != null) client.messages[client.messages.indexOf(old)] = message else client.messages.add(message)
        return message
    }

    private suspend fun read(call: ApplicationCall) {
        val request = json.decodeFromString(ReadRequestDto.serializer(), call.receiveText())
        val client = known(call, request.widgetToken, request.clientId) ?: return
        client.messages.replaceAll { if (it.type == 2) it.copy(status = 1) else it }
        ok(call, "{}")
    }

    private suspend fun upload(call: ApplicationCall) {
        var widget: String? = null
        var stored: FileContentDto? = null
        val boundary = call.request.headers["Content-Type"]!!.substringAfter("boundary=").trim('"')
        for ((headers, body) in parts(call.receiveChannel().toByteArray(), boundary)) {
            val disposition = headers.filter { it.startsWith("content-disposition:", ignoreCase = true) }.joinToString(";")
            val name = Regex("""\bname="?([^";]+)""").find(disposition)?.groupValues?.get(1)
            val fileName = Regex("""filename="?([^";]+)""").find(disposition)?.groupValues?.get(1)
            if (name == "widget_token") widget = body.decodeToString()
            if (name == "attachments[]" && fileName != null) {
                val path = "${ids.incrementAndGet()}/$fileName"
                uploads[path] = body
                stored = FileContentDto(fileName, "/uploads/$path")
            }
        }
        val result = stored
        when {
            widget != widgetToken -> refuse(call, HttpStatusCode.Unauthorized, "Unknown widget")
            result == null -> refuse(call, HttpStatusCode.BadRequest, "No file")
            else -> ok(call, encode(FileContentDto.serializer(), result))
        }
    }

    /** The parts of a multipart body: each part's header lines and its bytes. */
    private fun parts(body: ByteArray, boundary: String): List<Pair<List<String>, ByteArray>> {
        val text = String(body, Charsets.ISO_8859_1)
        return text.split("--$boundary").drop(1).filter { !it.startsWith("--") }.map { part ->
            val head = part.substringBefore("\r\n\r\n").trim().lines().map { it.trim() }
            val content = part.substringAfter("\r\n\r\n").removeSuffix("\r\n")
            head to content.toByteArray(Charsets.ISO_8859_1)
        }
    }

    private suspend fun session(session: DefaultWebSocketServerSession) {
        val client = session.call.request.queryParameters["client_key"]?.let { clients[it] }
        if (client == null) {
            session.close(CloseReason(CloseReason.Codes.VIOLATED_POLICY, "Unknown client"))
            return
        }
        client.sessions.add(session)
        try {
            for (frame in session.incoming) {
                if (frame is Frame.Text) handle(client, session, frame.readText())
            }
        } finally {
            client.sessions.remove(session)
            session.closeReason.await()?.let { closeCodes.add(it.code) }
        }
    }

    private suspend fun handle(client: Client, session: DefaultWebSocketServerSession, text: String) {
        frames.add(text)
        val frame = json.parseToJsonElement(text) as? JsonObject ?: return
        val data = frame["data"]
        when ((frame["action_name"] as? JsonPrimitive)?.content) {
            "ping" -> session.send(Frame.Text(json.encodeToString(events, SimpleEvent("pong"))))
            "chats" -> client.operator?.let { push(client, "change operator", OperatorChangePayload(it.name, it.avatar)) }
            "messages" -> {
                val request = json.decodeFromJsonElement(MessagesRequest.serializer(), data!!)
                window(client, request.lastMessageDate, request.firstMessageDate).forEach { push(client, "message", payload(it)) }
            }
            "client_params" -> client.params.putAll(json.decodeFromJsonElement(SendClientParamsRequestDto.serializer(), data!!).data)
            "send" -> {
                val message = keep(client, json.decodeFromJsonElement(InboxRequestDto.serializer(), data!!))
                push(client, "message", payload(message))
            }
        }
    }

    private fun payload(message: MessageDto) =
        MessagePayload(message.id, message.mobileId, message.text, message.date, null, message.type, message.attachments)

    private suspend fun push(client: Client, action: String, data: BaseEvent) {
        val text = json.encodeToString(events, ActionEvent(data, action))
        // A socket that is closing stays listed until its receive loop ends; its send fails and the
        // open ones still get the frame.
        client.sessions.forEach { runCatching { it.send(Frame.Text(text)) } }
    }

    private fun now() = (System.currentTimeMillis() / 1000).toInt()

    // The operator's side.

    /** Assigns an operator to the client and tells its open sockets. */
    suspend fun assignOperator(key: String, name: String, avatar: String?) {
        val client = clients.getValue(key)
        client.operator = OperatorDto(name, avatar)
        push(client, "change operator", OperatorChangePayload(name, avatar))
    }

    /** The operator types, then answers with [text] (and an attachment, if given). */
    suspend fun reply(key: String, text: String, attachment: AttachmentDto? = null, date: Int = now()): MessageDto {
        val client = clients.getValue(key)
        push(client, "change operator_typing", OperatorTypingPayload(true))
        val message = MessageDto(ids.incrementAndGet(), null, listOfNotNull(attachment), text, date, 0, 2, 2)
        client.messages.add(message)
        push(client, "message", payload(message))
        push(client, "change operator_typing", OperatorTypingPayload(false))
        return message
    }

    /** The operator starts or stops typing. */
    suspend fun typing(key: String, typing: Boolean) =
        push(clients.getValue(key), "change operator_typing", OperatorTypingPayload(typing))

    /** The operator reads the client's message [id]. */
    suspend fun markRead(key: String, id: Long) {
        val client = clients.getValue(key)
        client.messages.replaceAll { if (it.id == id) it.copy(status = 1) else it }
        push(client, "message_read", MessageReadPayload(id))
    }

    /** Drops every open socket of the client, as a server restart would. */
    suspend fun dropSockets(key: String) {
        clients.getValue(key).sessions.forEach { it.close(CloseReason(CloseReason.Codes.GOING_AWAY, "Restart")) }
    }

    /** Sends a raw text frame to the client's open sockets. */
    suspend fun sendRaw(key: String, text: String) {
        clients.getValue(key).sessions.forEach { it.send(Frame.Text(text)) }
    }

    /** Stores bytes as an upload, for messages whose attachment the server already holds. */
    fun storeUpload(name: String, bytes: ByteArray): String {
        val path = "${ids.incrementAndGet()}/$name"
        uploads[path] = bytes
        return "/uploads/$path"
    }
}
