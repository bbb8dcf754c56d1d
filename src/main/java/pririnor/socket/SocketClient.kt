/*
 * Keeps one OkHttp web socket per chat session. connect(accessToken) first starts the chat over
 * REST, then opens the socket with the client key it returns. Listener callbacks, scope failures
 * and job completions all go to SocketEventHandler with a kind number: 0 for states, 1 for frame
 * text, 2 for errors, and 3 and 4 for the reconnect and ping jobs. shouldReconnect reads the state
 * flow, token, reconnectJob and reconnectAttempts, and reconnect changes them. send writes only
 * while CONNECTED.
 */
package pririnor.socket

import app.attachment.toAttachmentDto
import app.chat.AttachmentFile
import app.chat.ChatSettings
import app.chat.messages.MessageRepository
import app.connection.ConnectionState
import app.network.resources.MessagesRequest
import app.socket.event.SocketEventSerializer
import chat.network.ApiResult
import chat.network.models.InboxRequestDto
import chat.network.models.SendClientParamsRequestDto
import com.pririnor.pririnor_sdk.datasource.database.models.MessageDb
import events.ActionEvent
import events.BaseEvent
import events.MessagePayload
import events.MessageReadPayload
import events.OperatorChangePayload
import events.OperatorTypingPayload
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.produceIn
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.datetime.Instant
import messenger.serialization.JsonSerializer
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

/**
 * The chat socket: opens the web socket with the client key, keeps it alive with pings, reconnects
 * when it drops and hands incoming events to their flows. Uploads go through the REST API.
 */
class SocketClient internal constructor(
    private val settings: ChatSettings,
    private val repository: MessageRepository,
    val dispatcher: CoroutineDispatcher = Dispatchers.IO,
) {
    /**
     * reconnectDelay comes from settings.timeoutMs and maxReconnectAttempts from
     * settings.retryCount.
     */
    class Config(val reconnectDelay: Long, val maxReconnectAttempts: Int)

    val config = Config(settings.timeoutMs, settings.retryCount)

    val mutableStateSource = MutableStateFlow(ConnectionState.CLOSED)
    val stateSource: StateFlow<ConnectionState> = mutableStateSource.asStateFlow()
    val connectionState: StateFlow<ConnectionState> get() = stateSource

    val messageEvents = MutableSharedFlow<MessagePayload>()
    val statusEvents = MutableSharedFlow<MessageReadPayload>()
    val dialogEvents = MutableSharedFlow<OperatorTypingPayload>()
    val operatorEvents = MutableSharedFlow<OperatorChangePayload>()
    val error = MutableStateFlow<Throwable?>(null)

    /** The operator's typing flags and operator changes, for the client's operator header. */
    val flagChannel: ReceiveChannel<OperatorTypingPayload> by lazy { dialogEvents.produceIn(scope) }
    val operatorChannel: ReceiveChannel<OperatorChangePayload> by lazy { operatorEvents.produceIn(scope) }
    /**
     * Each channel is created on first access by collecting its flow in scope. These shared flows
     * have no replay, so events emitted before that are lost. The channels are lazy because scope
     * is declared below them and would still be null here.
     */
    val emitChannel: ReceiveChannel<MessagePayload> by lazy { messageEvents.produceIn(scope) }
    val receiveChannel: ReceiveChannel<MessageReadPayload> by lazy { statusEvents.produceIn(scope) }

    /**
     * Because of the SupervisorJob, a failed ping or reconnect job does not cancel the others.
     * Uncaught exceptions go to SocketEventHandler as kind 2, the kind onFailure uses.
     */
    val scope = CoroutineScope(SupervisorJob() + CoroutineExceptionHandler { _, e -> SocketEventHandler(this, 2)(e) })
    /**
     * shouldReconnect refuses while this holds a job, so a reconnect is never scheduled on top of
     * a pending one.
     */
    val reconnectJob = MutableStateFlow<Job?>(null)
    val pingJob = MutableStateFlow<Job?>(null)
    var isReconnectEnabled = true
    val pingEnabled = true
    /**
     * Each reconnect raises it, and connect(accessToken) resets it to 0.
     */
    var reconnectAttempts = 0

    /** The client key the socket connects with. */
    var token: String? = null

    val connection = Connection()
    val transport: Connection get() = connection

    /** The web socket and its state; it is also the transport and its engine. */
    inner class Connection {
        val connectionState: ConnectionState get() = mutableStateSource.value
        val state: ConnectionState get() = connectionState
        val transport: Connection get() = this
        val engine: Connection get() = this
        /**
         * Null before the first connect and after the active listener closes or fails. send
         * refuses while it is null.
         */
        var webSocket: WebSocket? = null

        fun updateState(state: ConnectionState) = SocketEventHandler(this@SocketClient, 0)(state)

        /** Opens the socket for [token]; a socket still open is closed and its events dropped. */
        fun connect(token: String) {
            // Stored before opening so that shouldReconnect sees a token.
            this@SocketClient.token = token
            // The old listener is deactivated before its socket closes, so that socket's late
            // onClosed cannot set CLOSED over the new socket's state.
            listener?.active = false
            webSocket?.close(1000, null)
            updateState(ConnectionState.CONNECTING)
            // The token is appended without URL encoding: a wsHost of H and the token abc give
            // H?client_key=abc.
            val request = Request.Builder().url("${settings.wsHost}?client_key=$token").build()
            val next = Listener().also { listener = it }
            webSocket = settings.httpClient.newWebSocket(request, next)
        }
    }

    private var listener: Listener? = null

    private inner class Listener : WebSocketListener() {
        /** Cleared once another socket replaces this one, whose events are then dropped. */
        @Volatile var active = true

        /**
         * These callbacks run on OkHttp's threads. Each checks active first, so a replaced socket
         * changes no state and delivers no frames.
         */
        override fun onOpen(webSocket: WebSocket, response: Response) {
            if (active) connection.updateState(ConnectionState.CONNECTED)
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            if (active) SocketEventHandler(this@SocketClient, 1)(text)
        }

        override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
            // Answers the server's close with the same code so that onClosed follows. This runs
            // for inactive listeners too.
            webSocket.close(code, null)
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            if (active) closed()
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            if (!active) return
            SocketEventHandler(this@SocketClient, 2)(t)
            closed()
        }

        private fun closed() {
            // Cleared before the state changes, so code reacting to CLOSED already finds no
            // socket.
            connection.webSocket = null
            connection.updateState(ConnectionState.CLOSED)
        }
    }

    /**
     * All five conditions must hold. For example, with maxReconnectAttempts 3 and
     * reconnectAttempts 3 the result is false, even when the state is CLOSED and a token is set.
     */
    fun shouldReconnect(): Boolean = isReconnectEnabled &&
        token != null &&
        mutableStateSource.value == ConnectionState.CLOSED &&
        reconnectJob.value == null &&
        reconnectAttempts < config.maxReconnectAttempts

    fun reconnect() {
        // Counted when the attempt starts, so every try uses up one allowed attempt.
        reconnectAttempts++
        val job = scope.launch(dispatcher) { reconnectDelayCoroutine(this@SocketClient) }
        // Set before the handler is attached, so kind 3 finds this job in reconnectJob even when
        // the job has already finished and the handler runs at once.
        reconnectJob.value = job
        job.invokeOnCompletion(SocketEventHandler(this, 3))
    }

    fun startPing() {
        pingJob.value?.cancel()
        val job = scope.launch(dispatcher) { pingCoroutine(this@SocketClient) }
        pingJob.value = job
        job.invokeOnCompletion(SocketEventHandler(this, 4))
    }

    /** Starts the chat for [accessToken] and connects with the client key it gives. */
    suspend fun connect(accessToken: String): ApiResult<String> {
        // A failed startChat returns unchanged, leaving the socket and the reconnect state as they
        // were.
        return when (val result = repository.startChat(accessToken)) {
            is ApiResult.Failure -> result
            is ApiResult.Success -> {
                isReconnectEnabled = true
                reconnectAttempts = 0
                connection.connect(result.data.clientKey)
                ApiResult.Success(result.data.clientKey)
            }
        }
    }

    fun sendClientParams(token: String, data: Map<String, String>) =
        send("client_params", SendClientParamsRequestDto(settings.authToken, token, data))

    /** Posts the client's params, each value as text. */
    fun post(token: String, params: Map<String, Any>): ApiResult<Unit> =
        ApiResult.Success(sendClientParams(token, params.mapValues { it.value.toString() }))

    fun requestChats(token: String) = send("chats", null)

    /**
     * Bounds go as epoch seconds: a from of second 2000 and a null to send 2000 and null.
     */
    fun requestMessages(token: String, from: Instant?, to: Instant?) =
        send("messages", MessagesRequest(token, settings.authToken, from?.epochSeconds, to?.epochSeconds))

    /**
     * A null text goes as an empty string, and the local UUID goes last. The tests find that UUID
     * as the server copy's mobileId.
     */
    fun sendMessage(token: String, message: MessageDb) = send(
        "send",
        InboxRequestDto(
            settings.authToken,
            token,
            message.text ?: "",
            message.attachments.map { it.toAttachmentDto() },
            message.id.toString(),
        ),
    )

    suspend fun uploadFile(file: AttachmentFile): ApiResult<String> =
        when (val result = repository.uploadAttachment(file)) {
            is ApiResult.Failure -> result
            is ApiResult.Success -> ApiResult.Success(result.data.contentPath)
        }

    /** Sends an action frame; it fails while the socket is not open. */
    private fun send(action: String, data: Any?) {
        val text = JsonSerializer.json.encodeToString(SocketEventSerializer(BaseEvent.serializer()), ActionEvent(data, action))
        val webSocket = connection.webSocket
        // Both checks are needed because during CONNECTING the socket exists but is not open. A
        // failure throws to the caller instead of returning an ApiResult.
        check(webSocket != null && connection.connectionState == ConnectionState.CONNECTED) { "The connection is lost." }
        // OkHttp's send returns false when the socket is closing or closed, or when its outgoing
        // queue is full.
        check(webSocket.send(text)) { "The message was not sent." }
    }
}
