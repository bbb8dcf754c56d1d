package app.chat

import app.chat.errors.MissingStatusesException
import app.chat.errors.NotAuthorizedException
import app.chat.events.MessageEvent
import app.chat.messages.MessageRepository
import actions.WriteAction
import app.sync.MessageWriteTask
import chat.network.models.FileContentDto
import app.chat.models.CustomField
import app.chat.models.DownloadItem
import app.chat.models.MessageDirection
import app.chat.models.MessageStatus
import app.connection.ConnectionState
import app.exceptions.NoConnectionException
import chat.network.ApiResult
import app.storage.ClientStorage
import pririnor.socket.SocketClient
import com.pririnor.pririnor_sdk.datasource.database.models.AttachmentDb
import com.pririnor.pririnor_sdk.datasource.database.models.MessageDb
import io.github.aakira.napier.Napier
import io.realm.kotlin.UpdatePolicy
import io.realm.kotlin.ext.realmListOf
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import model.ChatState
import model.ReadState

class ChatClient(
    internal val storage: ClientStorage,
    val connection: SocketClient,
    internal val database: MessageRepository,
    internal val repository: MessageRepository,
    val settings: ChatSettings
) {

    internal val chatListState = MutableStateFlow(emptyList<DownloadItem>())
    val chatListFlow = chatListState.asStateFlow()

    private val errorState = MutableStateFlow<Exception?>(null)
    internal val activeChatState = MutableStateFlow<ChatState?>(null)

    val connectionStateFlow = connection.connectionState
    val errorFlow = errorState.asStateFlow()

    internal val statusesState = MutableStateFlow(emptyList<CustomField>())
    val statusesFlow = statusesState.asStateFlow()

    init {
        Napier.i("Initializing PririNor", tag = "PririNor")
        // The collector runs in a scope this class keeps no reference to, so disconnect and
        // clearPreferences never stop it.
        CoroutineScope(Dispatchers.Default).launch {
            launch { collectChatFlags() }
            launch { collectChatLoads() }
            launch { collectMessageStream() }
            launch { collectChatStream() }
            launch { ReceiveTailCoroutine(this@ChatClient)(this) }
            ReceiveHeadCoroutine(this@ChatClient)(this)
        }
    }

    suspend fun connect(accessToken: String?): String? {
        Napier.i("Connecting...", tag = "PririNor")
        executeSafely(
            request = { connection.connect(accessToken ?: storage.clientToken.orEmpty()) },
            onlyIfConnected = false,
            onSuccess = { clientToken -> storage.clientToken = clientToken }
        )
        // Returns whatever is stored, so a failed connect yields the previous token or null; the
        // error itself goes to errorFlow.
        return storage.clientToken
    }

    fun disconnect() {
        Napier.i("Disconnecting...", tag = "PririNor")
        // Reconnect is switched off before the socket is closed so that the close below is not
        // followed by a new attempt.
        connection.isReconnectEnabled = false
        connection.reconnectJob.value?.cancel()
        val transport = connection.transport
        // An already closed transport is left untouched.
        if (transport.state != ConnectionState.CLOSED) {
            transport.updateState(ConnectionState.CLOSING)
            val engine = transport.engine
            // 1000 is the WebSocket normal-closure code.
            engine.webSocket?.close(1000, "The user has closed the connection.")
            engine.webSocket = null
        }
    }

    /**
     * Отправка текстового сообщения
     * @param message текст сообщений
     */
    suspend fun createMessage(message: String) {
        // Stored before sending so the message exists locally even when the send throws; the catch
        // then marks it NOT_DELIVERED.
        val cached = saveOutgoingMessage(message, null)
        try {
            sendMessage(cached)
        } catch (e: Exception) {
            database.updateMessage(cached) { status = MessageStatus.NOT_DELIVERED.code }
        }
    }

    /**
     * Отправка вложений с текстом
     * @param message текст сообщений
     * @param file вложение
     */
    suspend fun createMessageWithAttachment(message: String, file: AttachmentFile) {
        val cached = saveOutgoingMessage(message, file)
        try {
            // Matches on the absolute path that saveOutgoingMessage stored as the link.
            val attachment = cached.attachments
                .firstOrNull { it.link == file.file.absolutePath }
            if (attachment != null) {
                uploadAttachment(file, attachment)
            }
            // Reloaded so the link written by a successful upload is the one sent; falls back to
            // the cached copy if the lookup finds nothing.
            val uploaded = database.findMessage(cached.id.toString(), cached.realId) ?: cached
            // uploadAttachment records upload errors (NOT_DELIVERED) instead of throwing them: the
            // message is then not sent, and the local file stays for a retry.
            check(uploaded.attachments.none { it.status == MessageStatus.NOT_DELIVERED.code }) { "Attachment upload failed" }
            file.file.delete()
            sendMessage(uploaded)
        } catch (e: Exception) {
            database.updateMessage(cached) { status = MessageStatus.NOT_DELIVERED.code }
        }
    }

    /**
     * Отправка параметров клиента
     * @param name имя клиента
     * @param phone телефон клиента
     * @param customFields идентификаторы дополнительных полей клиента и их значения
     */
    suspend fun sendClientInfo(name: String, phone: String, customFields: Map<Int, String> = emptyMap()) {
        // Every custom field id must exist in statusesFlow; any unknown id is published as
        // MissingStatusesException and nothing is sent.
        val noExistsClientStatuses = customFields.keys.filter { id ->
            statusesFlow.value.firstOrNull { it.id == id } == null
        }.toList()
        if (noExistsClientStatuses.isNotEmpty()) {
            errorState.emit(MissingStatusesException(noExistsClientStatuses))
            return
        }
        // Keys become strings, so 5 to "x" is sent as "5" to "x".
        val data = customFields.entries
            .associate { it.key.toString() to it.value } as MutableMap<String, String>
        // Empty name or phone is left out rather than sent blank.
        if (name.isNotEmpty()) {
            data["name"] = name
        }
        if (phone.isNotEmpty()) {
            data["phone"] = phone
        }
        Napier.i("Send client params: $data", tag = "PririNor")
        withAuthToken(null) { clientToken ->
            PostKeyCoroutine(this, data).invoke(clientToken)
        }
    }

    /**
     * Отключение и очистка всей сохранённой информации, включая настройки и базу данных
     */
    suspend fun clearPreferences() {
        disconnect()
        storage.settings.clear()
        // Deletes every Realm object, including outgoing messages not yet sent.
        database.realm.writeBlocking {
            deleteAll()
        }
    }

    suspend fun syncChats() {
        withAuthToken(null) { clientToken ->
            connection.requestChats(clientToken)
        }
    }

    /**
     * Загрузка сообщений в заданном интервале дат
     * @param from дата, с которой загружаются сообщения
     * @param to дата, до которой загружаются сообщения
     */
    suspend fun syncDialog(from: Instant? = null, to: Instant? = null) {
        withAuthToken(null) { clientToken ->
            connection.requestMessages(clientToken, from, to)
        }
    }

    /**
     * Загрузка сообщений до даты последнего сообщения в списке
     * с возможной предварительной очисткой базы данных
     */
    suspend fun selectFirstChat(isChatSync: Boolean?, isLastNeeded: Boolean?) {
        // Null and false are treated alike: no upper date bound is taken from the list.
        val lastItem = if (isChatSync == true) {
            chatListState.value.lastOrNull()
        } else {
            null
        }
        // The database is wiped before the request, so the reload fills an empty store.
        if (isLastNeeded == true) {
            database.realm.writeBlocking {
                deleteAll()
            }
        }
        syncDialog(to = lastItem?.date)
    }

    /**
     * Загрузка сообщений начиная с даты первого сообщения в списке
     */
    suspend fun syncFirstChat() {
        syncDialog(from = chatListState.value.firstOrNull()?.date)
    }

    internal suspend fun markIncomingAsRead() {
        try {
            Napier.i("Mark incoming messages as read", tag = "PririNor")
            database.realm.writeBlocking {
                MessageWriteTask(5, database, MessageDirection.IN)(this)
            }
        } catch (e: Exception) {
            errorState.emit(e)
        }
    }

    internal val socketClient get() = connection

    /** A message from the socket goes to the store. */
    internal suspend fun delegateEvent(event: MessageEvent) = saveMessage(event)

    /** The operator read messages: the window is asked for again. */
    internal suspend fun onReceiveEvent() = syncDialog()

    private suspend fun saveMessage(event: MessageEvent) {
        try {
            // The lookup runs inside the write, so it sees a row that another write has just
            // committed; mergeMessage receives null when the message is unknown.
            database.realm.write {
                MessageWriteTask(3, database.findMessage(event.mobileId, event.id, this), event)(this)
            }
        } catch (e: Exception) {
            errorState.emit(e)
        }
    }

    suspend fun saveOutgoingMessage(text: String, attachment: AttachmentFile?): MessageDb {
        val m = MessageDb().apply {
            this.text = text
            read = ReadState.UNREAD.code
            status = MessageStatus.NEW.code
            type = MessageDirection.OUT.code
        }
        // Seconds, not milliseconds: 1_700_000_000_123 ms becomes 1_700_000_000.
        m.date = (Clock.System.now().toEpochMilliseconds() / 1000).toInt()
        if (attachment != null) {
            m.attachments = realmListOf(AttachmentDb().apply {
                link = attachment.file.absolutePath
                contentType = attachment.mimeType
                originalFileName = attachment.name
                fileSize = attachment.size
                status = MessageStatus.NEW.code
            })
        }
        // UpdatePolicy.ALL overwrites an object with the same primary key instead of failing; the
        // managed copy is returned.
        return database.realm.write {
            copyToRealm(m, UpdatePolicy.ALL)
        }
    }

    /**
     * Повторная попытка загрузки вложений
     */
    suspend fun resendMessage(message: DownloadItem) {
        // Retries only a NOT_DELIVERED message whose stored status is NOT_DELIVERED, which the failure paths
        // write.
        if (message.status != MessageStatus.NOT_DELIVERED) return
        var messageDb = database.findMessage(message.uuid, message.id) ?: return
        if (messageDb.status != MessageStatus.NOT_DELIVERED.code) return
        try {
            var uploaded = false
            for (attachment in messageDb.attachments) {
                // Only attachments whose earlier upload failed are uploaded again.
                if (attachment.status != MessageStatus.NOT_DELIVERED.code) continue
                val file = AttachmentFile(
                    File(attachment.link),
                    attachment.originalFileName ?: "",
                    attachment.contentType,
                    attachment.fileSize
                )
                uploadAttachment(file, attachment)
                uploaded = true
            }
            // Reset before resending, so a failure below writes NOT_DELIVERED again and the message
            // stays eligible for another retry.
            database.updateMessage(messageDb) { status = MessageStatus.NEW.code }
            // Reloaded only after an upload, to pick up the new attachment links.
            if (uploaded) {
                database.findMessage(message.uuid, message.id)?.let {
                    messageDb = it
                }
            }
            // An attachment whose upload failed again keeps its local link: nothing is sent.
            check(messageDb.attachments.none { it.status == MessageStatus.NOT_DELIVERED.code }) { "Attachment upload failed" }
            sendMessage(messageDb)
        } catch (e: Exception) {
            database.updateMessage(messageDb) { status = MessageStatus.NOT_DELIVERED.code }
        }
    }

    /**
     * Выполнение запроса с публикацией ошибок в errorFlow
     * @param request запрос
     * @param onlyIfConnected выполнять только при установленном соединении
     * @param onError обработчик ошибки
     * @param onSuccess обработчик полученных данных
     */
    suspend fun <T> executeSafely(
        request: suspend () -> ApiResult<T>,
        onlyIfConnected: Boolean? = true,
        onError: (suspend (Exception) -> Unit)? = null,
        onSuccess: (suspend (T) -> Unit)? = null
    ) {
        try {
            // Null and false both skip the connection check.
            if (onlyIfConnected == true && connectionStateFlow.value != ConnectionState.CONNECTED) {
                throw NoConnectionException("Connect is not exists")
            }
            when (val result = request()) {
                is ApiResult.Failure -> {
                    errorState.emit(result.error)
                    onError?.invoke(result.error)
                }
                is ApiResult.Success -> {
                    val data = result.data
                    // A Success with null data calls nothing and reports no error.
                    if (data != null && onSuccess != null) {
                        onSuccess(data)
                    }
                }
            }
        } catch (e: Exception) {
            // Exceptions thrown by onSuccess also land here, so onError can run after onSuccess
            // has partly run.
            errorState.emit(e)
            onError?.invoke(e)
        }
    }

    suspend fun sendMessage(message: MessageDb) {
        // A missing token is reported through errorFlow and thrown, so the callers' catch blocks
        // mark the message as not delivered.
        withAuthToken({ throw it }) { clientToken ->
            connection.sendMessage(clientToken, message)
        }
    }

    suspend fun uploadAttachment(file: AttachmentFile, attachment: AttachmentDb) {
        // With the default connection check, an upload while not connected fails with
        // NoConnectionException and marks the attachment NOT_DELIVERED.
        executeSafely(
            request = { connection.uploadFile(file) },
            onError = { database.realm.write(MessageWriteTask(7, attachment, WriteAction(6))) },
            onSuccess = { link -> AttachmentSaveCoroutine(this, attachment).invoke(FileContentDto(file.name, link)) }
        )
    }

    /**
     * Выполнение действия с токеном клиента; без токена публикуется ошибка авторизации
     */
    suspend fun withAuthToken(
        onError: (suspend (Exception) -> Unit)?,
        block: suspend (String) -> Unit
    ) {
        // Exceptions thrown by block propagate to the caller.
        val clientToken = storage.clientToken
        if (clientToken != null) {
            block(clientToken)
            return
        }
        val error = NotAuthorizedException("Client is not authorized")
        errorState.emit(error)
        onError?.invoke(error)
    }
}
