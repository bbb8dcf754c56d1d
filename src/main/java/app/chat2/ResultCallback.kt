/*
 * Serves as a one-argument callback whose meaning is picked by kind, with the four constructor
 * fields reinterpreted for each kind. Kind 0 reacts to a Boolean result by preparing a camera
 * picture Uri and launching the launcher, or by calling onFailure. Kind 1 fills a lazy list with
 * message items plus an empty-state item. Kind 2 performs one channel read into a buffer for a
 * ktor request, and any other kind adds a RealmAny through a Realm set operator.
 */
@file:OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)

package app.chat2

import android.content.Context
import android.net.Uri
import io.ktor.client.request.HttpRequestData
import io.realm.kotlin.UpdatePolicy
import io.realm.kotlin.internal.RealmAnySetOperator
import io.realm.kotlin.internal.interop.JvmMemTrackingAllocator
import io.realm.kotlin.types.RealmAny
import java.net.SocketTimeoutException
import java.nio.ByteBuffer
import java.nio.channels.ReadableByteChannel
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.job
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.foundation.lazy.LazyListIntervalContent
import androidx.compose.runtime.internal.composableLambdaInstance

internal class ResultCallback(
    val context: Any?,
    val listener: Any?,
    val onFailure: Any?,
    val state: Any?,
    val kind: Int
) : (Any?) -> Any? {

    /**
     * This constructor fixes kind to 1 and takes onFailure before listener, swapping them relative
     * to the primary order; in kind 1, onFailure serves as the click callback and listener as the
     * action.
     */
    constructor(
        context: List<*>,
        onFailure: (Any?) -> Any?,
        listener: Function2<*, *, *>,
        state: State<*>
    ) : this(context, listener, onFailure, state, 1)

    override fun invoke(o: Any?): Any? {
        when (kind) {
            0 -> {
                // On true the Uri is stored in state before launch is called; on false onFailure
                // receives null.
                if (o as Boolean) {
                    val uri: Uri = cameraPictureUri(context as Context)
                    (state as MutableState<Uri?>).value = uri
                    (listener as ActivityResultLauncher<Uri>).launch(uri)
                } else {
                    (onFailure as (Any?) -> Any?).invoke(null)
                }
                return Unit
            }
            1 -> {
                val scope = o as LazyListIntervalContent
                val keySource = MessageKey()
                val items = context as List<*>
                val size = items.size
                val keyFactory = ListItemKey(keySource, items)
                val typeFactory = NoContentType(items)
                val onAction = listener as Function2<*, *, *>
                val style = state as State<*>
                val onClick = onFailure as (Any?) -> Any?
                val itemContent = ChatItemContent(items, onClick, onAction, items, style)
                val itemLambda = composableLambdaInstance(-1091073711, true, itemContent)
                val interval = lazyListInterval(keyFactory, typeFactory, itemLambda)
                val intervals = scope.intervals
                // size is read once, so the interval covers the item count at this moment; with 3
                // messages the list gets 3 message items followed by the single empty-state item,
                // 4 in total.
                intervals.addInterval(size, interval)
                // A trailing item shown only while the list is empty.
                val emptyState = EmptyStateItem(items)
                val emptyLambda = composableLambdaInstance(-258902276, true, emptyState)
                val emptyType = fixedContentType(null)
                val emptyContent = SingleItemContent(emptyLambda)
                val emptyItemLambda = composableLambdaInstance(-1010194746, true, emptyContent)
                // The empty-state interval has count 1, no key and a fixed content type, and
                // EmptyStateItem emits content only while items is empty.
                intervals.addInterval(1, lazyListInterval(null, emptyType, emptyItemLambda))
                return Unit
            }
            2 -> {
                val channel: ReadableByteChannel = listener as ReadableByteChannel
                val coroutineContext = state as CoroutineContext
                val buffer = o as ByteBuffer
                val read: Int
                try {
                    // The byte count from the channel reaches the IntRef in context only after a
                    // read that did not throw.
                    read = channel.read(buffer)
                } catch (error: Throwable) {
                    var cause: Throwable = error
                    // A cancellation of the surrounding job takes the place of the read error.
                    val cancellation = runCatching {
                        // runCatching turns a failed job lookup into null, so the original read
                        // error is kept when no cancellation is found.
                        coroutineContext.job.getCancellationException()
                    }.getOrNull() as CancellationException?
                    if (cancellation != null) {
                        cause = cancellation
                    }
                    // A java.net SocketTimeoutException becomes ktor's SocketTimeoutException
                    // carrying the HttpRequestData from onFailure; any other cause, including a
                    // substituted cancellation, is rethrown unchanged.
                    throw if (cause is SocketTimeoutException) io.ktor.client.plugins.SocketTimeoutException(onFailure as HttpRequestData, cause) else cause
                }
                (context as kotlin.jvm.internal.Ref.IntRef).element = read
                return Unit
            }
            else -> {
                val allocator = state as JvmMemTrackingAllocator
                val any = o as RealmAny
                val policy = listener as UpdatePolicy
                val cache = onFailure as Map<*, *>
                // Unlike the other kinds, which return Unit, this kind returns the result of
                // addInternal.
                return (context as RealmAnySetOperator).addInternal(any, policy, cache as MutableMap<io.realm.kotlin.types.BaseRealmObject, io.realm.kotlin.types.BaseRealmObject>)
            }
        }
    }
}
