/*
 * Builds the chat screen from the client's state flows and from remembered local state. Keyed
 * effects react to changes in the connection, the message list and the error. They sync on
 * connect, retry after a lost connection, run list-position work and mark visible incoming
 * messages as read. Each message is drawn through ChatItemContent and ChatItem, which pass long
 * presses and resend taps back to the handlers given to them. The attachment sheet and the send
 * button share the draft attachments, and the send button also reads the draft text.
 */
package app.chat2

import runtime.call
import android.Manifest
import android.content.Context
import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SheetState
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.dp
import app.attachment.Attachment
import app.chat.ChatClient
import app.connection.ConnectionState
import app.sync.MessageWriteTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import model.DownloadItem
import model.DownloadState
import model.ItemLocation

/**
 * Casts objects held as Any, such as UiLambdas values and LambdaWrapper, to the composable slot
 * type that Scaffold, IconButton and ListItem expect.
 */
@Suppress("UNCHECKED_CAST")
private fun Any.slot() = this as @Composable () -> Unit

/**
 * The chat screen: operator header with the back arrow, messages newest at the bottom, the draft
 * and input bar, the attachment sheet and the error snackbar.
 */
@Composable
fun ChatScreen(client: ChatClient, onBack: () -> Unit) {
    // Coroutines launched from this scope live as long as ChatScreen stays composed. Work started
    // in it therefore outlives a restart of the effect that launched it.
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // Each flow becomes Compose state. A new value recomposes the screen and restarts the effects
    // keyed on it.
    val messages = client.chatListFlow.collectAsState()
    val header = client.activeChatState.collectAsState()
    val connection = client.connectionStateFlow.collectAsState()
    val error = client.errorFlow.collectAsState()
    val listState = rememberLazyListState()
    val hostState = remember { SnackbarHostState() }
    val sheetState = rememberModalBottomSheetState()
    val showSheet = remember { mutableStateOf(false) }
    // A snapshot list, so adding or removing an attachment redraws the names and the send button.
    val attachments = remember { mutableStateListOf<Attachment>() }
    val pending = remember { mutableStateOf("") }
    val busy = remember { mutableStateOf(false) }
    // Only ever set to true here, so it marks that a connection was reached at least once.
    val wasConnected = remember { mutableStateOf(false) }
    // Example: CONNECTING then CLOSED, with no CONNECTED between them, gives false; CONNECTED then
    // CLOSED gives true.
    val retryEnabled = rememberUpdatedState(wasConnected.value && connection.value == ConnectionState.CLOSED)
    // Holds the uuids of unread messages already reported. It is a plain remembered set, so adding
    // to it does not recompose, and it lasts until the screen leaves composition.
    val seen = remember { mutableSetOf<Any?>() }

    // Restarts on every connection change and cancels the previous run. Each arrival in CONNECTED
    // sets the flag and starts one sync.
    LaunchedEffect(connection.value) {
        if (connection.value == ConnectionState.CONNECTED) wasConnected.value = true
        syncWhenConnected(client, connection)
    }
    // Keyed on the boolean, so it restarts only when retry turns on or off. Each retry sync is
    // launched in the screen scope, so that restart does not cancel it.
    LaunchedEffect(retryEnabled.value) { retryLoop(retryEnabled) { scope.launch { retryingSync(client) } } }
    // Keyed on the uuid at index 0, which reverseLayout draws at the bottom. It reruns when that
    // message changes, and the key is null for an empty list.
    LaunchedEffect(messages.value.firstOrNull()?.uuid) { LoadCoroutine(listState)(this) }
    LaunchedEffect(messages.value, connection.value) {
        // The callback expects the connection State as its argument and launches connectedSync in
        // the screen scope.
        SubmitCoroutine(listState, messages.value, { scope.launch { connectedSync(client, true, it as State<ConnectionState>) } }, connection)(this)
    }
    LaunchedEffect(messages.value) {
        RefreshCoroutine(listState, messages.value, seen) {
            // Marking as read runs on Dispatchers.IO in the screen scope, off the main thread and
            // not tied to this effect.
            scope.launch(Dispatchers.IO) {
                client.markIncomingAsRead()
                client.withAuthToken(null) { client.executeSafely({ client.database.markAsRead(it) }) }
            }
        }(this)
    }
    // A new error cancels a snackbar that is still showing. A null error shows nothing, and an
    // error without a message shows its toString.
    LaunchedEffect(error.value) { error.value?.let { hostState.showSnackbar(it.message ?: it.toString()) } }

    // The title is the header name, with a typing suffix while the header reports typing, and a
    // fixed fallback when there is no header.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(header.value?.let { if (it.typing) "${it.name} печатает…" else it.name } ?: "Чат") },
                navigationIcon = { IconButton(onClick = onBack, content = UiLambdas.backIcon.slot()) },
            )
        },
        snackbarHost = LambdaWrapper(2, hostState).slot(),
    ) { padding ->
        Column(Modifier.padding(padding).fillMaxSize()) {
            // weight(1f) gives the list all the height left over by the draft and the input bar.
            // reverseLayout keeps index 0 at the bottom.
            LazyColumn(Modifier.weight(1f).fillMaxWidth(), state = listState, reverseLayout = true) {
                ResultCallback(messages.value, MessageWriteTask(10, scope, client), LambdaWrapper(1, UiLambdas.ignoredItemClick), connection)(this)
            }
            attachments.forEach { Text(it.name, Modifier.padding(horizontal = 12.dp)) }
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = { showSheet.value = true }) { Icon(Icons.Filled.Add, "Прикрепить") }
                TextField(pending.value, { pending.value = it }, Modifier.weight(1f))
                // Send is enabled when not busy and there is non-blank text or an attachment. Text
                // of only spaces with no attachment keeps it off; empty text with one attachment
                // turns it on.
                IconButton(
                    onClick = AttachmentMetadataLoader(attachments, { attachments.clear() }, scope, pending, context, client, busy),
                    enabled = !busy.value && (pending.value.isNotBlank() || attachments.isNotEmpty()),
                ) { Icon(Icons.Filled.Send, "Отправить") }
            }
        }
    }
    if (showSheet.value) {
        ModalBottomSheet(
            onDismissRequest = { showSheet.value = false },
            sheetState = sheetState,
            content = ModalSheetContent(0, scope, context, sheetState, attachments, showSheet) as @Composable ColumnScope.() -> Unit,
        )
    }
}

/** One message of the list: a bubble on the sender's side, and a resend row while it failed. */
internal class ChatItemContent(
    private val messages: List<*>,
    private val onResend: (Any?) -> Any?,
    private val onAction: Function2<*, *, *>,
    private val items: List<*>,
    private val style: State<*>,
) : (LazyItemScope, Int, Composer, Int) -> Unit {
    /**
     * The lazy list calls this with an item index, and the message drawn is the one at that index
     * in items.
     */
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, changed: Int) =
        composer.call { ChatItem(items[index] as DownloadItem, onResend, onAction) }
}

@Composable
private fun ChatItem(message: DownloadItem, onResend: (Any?) -> Any?, onAction: Function2<*, *, *>) {
    // Only direction OUT counts as one's own message. IN and any other direction align to the
    // start on surfaceVariant.
    val mine = message.direction == ItemLocation.OUT
    val colors = MaterialTheme.colorScheme
    // Keyed on the uuid, so it starts over at null when this slot shows a different message.
    val linkState = remember(message.uuid) { mutableStateOf<TextLayoutResult?>(null) }
    Column(
        Modifier.fillMaxWidth().padding(horizontal = 12.dp, vertical = 4.dp),
        horizontalAlignment = if (mine) Alignment.End else Alignment.Start,
    ) {
        // Bubbles are capped at 300 dp wide. The long-press handler sits on the bubble, not on the
        // whole row.
        Surface(
            Modifier.widthIn(max = 300.dp).pointerLongPress(message, onAction),
            shape = RoundedCornerShape(12.dp),
            color = if (mine) colors.primary else colors.surfaceVariant,
        ) {
            Column {
                AttachmentCardContent(
                    message, mine, if (mine) colors.onPrimary else colors.onSurfaceVariant, LocalUriHandler.current,
                    if (mine) colors.inversePrimary else colors.primary, linkState,
                )
            }
        }
        // remember(message) rebuilds the resend slot when the message object changes.
        if (message.status == DownloadState.NOT_DELIVERED) {
            val resend = remember(message) { ComposableSlot({ onResend(message) }, {}, 1) }
            (resend as @Composable (Any?) -> Unit)(null)
        }
    }
}

/**
 * pointerInput is keyed on the message, so gesture detection restarts with the new message instead
 * of reporting a stale one.
 */
@Suppress("UNCHECKED_CAST")
private fun Modifier.pointerLongPress(message: DownloadItem, onAction: Function2<*, *, *>) =
    pointerInput(message) {
        // The press offset arrives in pixels and is converted with the screen density: at density
        // 2, x = 120 px becomes 60 dp.
        detectTapGestures(onLongPress = { (onAction as (Any?, Any?) -> Any?)(message, DpOffset(it.x.toDp(), it.y.toDp())) })
    }

/** The attachment sheet's body: camera, image and file, each read into the draft. */
internal fun AttachmentPickerContent(
    index: Int,
    scope: CoroutineScope,
    context: Context,
    sheetState: SheetState,
    attachments: SnapshotStateList<Attachment>,
    showSheet: MutableState<Boolean>,
): @Composable () -> Unit = {
    val photo = remember { mutableStateOf<Uri?>(null) }
    val load: (Any?) -> Any? = { scope.attachmentLoader(it as Uri?, context, attachments, sheetState, showSheet) }
    val picked = MessageWriteTask(8, null, load)
    val pick = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { picked(it) }
    val taken = MessageWriteTask(9, load, photo)
    val camera = rememberLauncherForActivityResult(ActivityResultContracts.TakePicture()) { taken(it) }
    val granted = ResultCallback(context, camera, load, photo, 0)
    val permission = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted(it) }
    val options = listOf(
        Triple(UiLambdas.firstOptionIcon, UiLambdas.firstOptionLabel, { permission.launch(Manifest.permission.CAMERA) }),
        Triple(UiLambdas.secondOptionIcon, UiLambdas.secondOptionLabel, { pick.launch("image/*") }),
        Triple(UiLambdas.thirdOptionIcon, UiLambdas.thirdOptionLabel, { pick.launch("*/*") }),
    )
    Column(Modifier.padding(bottom = 24.dp)) {
        options.forEach { (icon, label, onClick) ->
            ListItem(label.slot(), Modifier.clickable(onClick = onClick), leadingContent = icon.slot())
        }
    }
}
