/*
 * Packs many small callbacks into one Function1 class: kind picks a branch, first and second are
 * the values captured at construction, and p1 is the argument of each call. Each branch casts
 * these to the types it expects, so a kind paired with the wrong values fails with a
 * ClassCastException. The branches cover several jobs: cancelling a posted runnable, filling a
 * multipart attachment form, returning an object to a pool, and running Realm write bodies that
 * upsert or update messages. Others forward results to UI callbacks, launch a coroutine, or open a
 * realm through a private method.
 */
package app.sync

import androidx.compose.material3.SheetState
import androidx.compose.runtime.MutableState
import android.net.Uri
import app.attachment.toAttachmentDb
import app.chat.AttachmentFile
import app.chat.ChatClient
import app.chat.ChatSettings
import app.chat.messages.MessageRepository
import app.chat.tasks.ChatDaoWrapper
import app.chat.types.ItemLocation
import app.chat.types.ReadMessage
import app.events.MessageEvent
import app.jobs.RunnableJob
import app.status.StatusEvent
import chat.network.models.MessageDto
import com.pririnor.pririnor_sdk.datasource.database.models.AttachmentDb
import com.pririnor.pririnor_sdk.datasource.database.models.MessageDb
import io.realm.kotlin.MutableRealm
import io.realm.kotlin.UpdatePolicy
import io.realm.kotlin.ext.realmListOf
import io.realm.kotlin.internal.ConfigurationImpl
import io.realm.kotlin.internal.RealmImpl
import io.realm.kotlin.internal.interop.NativePointer
import io.realm.kotlin.types.RealmUUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import io.ktor.client.request.forms.FormBuilder
import io.ktor.client.request.forms.FormPart
import io.ktor.http.Headers
import io.ktor.http.HeadersBuilder
import io.ktor.utils.io.pool.ObjectPool
import kotlin.jvm.internal.Ref
import model.DownloadState
import model.ReadState

/** Runs one of several storage and UI callbacks, selected by [kind]. */
class MessageWriteTask(
    private val kind: Int,
    private val first: Any?,
    private val second: Any?,
) : Function1<Any?, Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any? = when (kind) {
        // Removes every pending post of the runnable second from the dispatcher's handler; p1 is
        // ignored.
        0 -> {
            (first as LooperDispatcher).handler.removeCallbacks(second as Runnable)
            Unit
        }
        // p1 is a Ktor form being built: the widget token part is added first, then one
        // "attachments[]" part holding the file.
        1 -> {
            val formData = p1 as FormBuilder
            // The Lazy is resolved here, at call time, so the settings are only read when the form
            // is built.
            val settings = (first as Lazy<*>).value as ChatSettings
            val token = settings.authToken
            formData.append(FormPart("widget_token", token, Headers.Empty))
            val file = second as AttachmentFile
            // The whole file is read into memory, and Content-Length below comes from file.size
            // rather than from bytes.size.
            val bytes = file.file.readBytes()
            val headers = HeadersBuilder().apply {
                append("Content-Type", file.mimeType)
                append("Content-Length", file.size.toString())
                // Spaces in the name become underscores, so "my photo.jpg" is sent as
                // filename="my_photo.jpg".
                append("Content-Disposition", "filename=\"" + file.name.replace(" ", "_") + "\"")
            }.build()
            formData.append(FormPart("attachments[]", bytes, headers))
            Unit
        }
        // Hands the object currently held in the Ref back to the pool.
        2 -> {
            val resource = (second as Ref.ObjectRef<Any>).element
            (first as ObjectPool<Any>).recycle(resource)
            Unit
        }
        // Body of a Realm write with p1 as the MutableRealm: it updates the given message from the
        // event, or creates a new row when there is none.
        3 -> {
            val realm = p1 as MutableRealm
            val message = first as MessageDb?
            val event = second as MessageEvent
            // updated is Unit when the live row was found and changed; it is null when message is
            // null or findLatest finds no live row, and only then is a row created.
            val updated = if (message != null) {
                realm.findLatest(message)?.let { latest ->
                    latest.realId = event.id
                    latest.read = ReadState.UNREAD.code
                    latest.status = DownloadState.DELIVERED.code
                    latest.date = event.updatedDate ?: event.date
                    latest.text = event.text
                    latest.replaceAttachments(event.attachments)
                    Unit
                }
            } else {
                null
            }
            updated ?: run {
                val created = MessageDb()
                // The event's mobileId is parsed as the primary key when present; otherwise a
                // random UUID is used.
                created.id = event.mobileId?.let { RealmUUID.from(it) } ?: RealmUUID.random()
                created.realId = event.id
                created.read = ReadState.UNREAD.code
                created.status = DownloadState.DELIVERED.code
                created.text = event.text
                // A missing event type counts as incoming.
                created.type = event.type ?: ItemLocation.IN.code
                created.date = event.updatedDate ?: event.date
                val list = realmListOf<AttachmentDb>()
                event.attachments?.let { attachments ->
                    list.addAll(attachments.map { it.toAttachmentDb() })
                }
                created.attachments = list
                // With the default update policy, an existing row with the same id makes this
                // throw. Kind 4 uses UpdatePolicy.ALL instead. When a row is created, the branch
                // returns the managed copy; otherwise it returns Unit.
                realm.copyToRealm(created)
            }
        }
        // Upserts a batch of DTOs inside one write; read comes from the DTO's status, while status
        // is always set to DELIVERED.
        4 -> {
            val realm = p1 as MutableRealm
            for (item in first as List<MessageDto>) {
                val id = item.id
                // Looked up in this write, so a row that another write has just committed is
                // updated and not created again.
                val existing = (second as MessageRepository).findMessage(item.mobileId, id, realm)
                val attachments = item.attachments
                val text = item.text
                val date = item.date
                val status = item.status
                val direction = item.direction
                if (existing != null) {
                    realm.findLatest(existing)?.let { latest ->
                        latest.realId = id
                        latest.author = direction
                        latest.read = status
                        latest.status = DownloadState.DELIVERED.code
                        latest.date = date
                        latest.text = text
                        latest.replaceAttachments(attachments)
                    }
                } else {
                    val created = MessageDb()
                    created.id = item.mobileId?.let { RealmUUID.from(it) } ?: RealmUUID.random()
                    created.realId = id
                    created.author = direction
                    created.read = status
                    created.status = DownloadState.DELIVERED.code
                    created.text = text
                    created.type = item.type
                    created.date = date
                    val list = realmListOf<AttachmentDb>()
                    if (attachments != null) {
                        list.addAll(attachments.map { it.toAttachmentDb() })
                    }
                    created.attachments = list
                    // UpdatePolicy.ALL overwrites a row that already has this id, even though
                    // findMessage did not return it.
                    realm.copyToRealm(created, UpdatePolicy.ALL)
                }
            }
            Unit
        }
        // Marks as read every message whose type equals the given location's code.
        5 -> {
            // The query runs on the repository's realm, and each result is fetched again with
            // findLatest so that the change goes through this write's realm.
            val realm = p1 as MutableRealm
            (first as MessageRepository)
                .realm
                .query(MessageDb::class, "type == \$0", (second as ItemLocation).code)
                .find()
                .forEach { message ->
                    realm.findLatest(message)?.read = ReadState.READ.code
                }
            Unit
        }
        // Runs callback second on the live copy of the message and returns that copy, or null when
        // findLatest finds no live row and the callback is skipped.
        6 -> {
            val realm = p1 as MutableRealm
            realm.findLatest(first as MessageDb)?.also {
                (second as Function1<Any?, Any?>).invoke(it)
            }
        }
        // Does the same as kind 6, for an attachment.
        7 -> {
            val realm = p1 as MutableRealm
            realm.findLatest(first as AttachmentDb)?.also {
                (second as Function1<Any?, Any?>).invoke(it)
            }
        }
        // Calls the optional first and then the required second with the same argument.
        8 -> {
            (first as Function1<Any?, Any?>?)?.invoke(p1)
            (second as Function1<Any?, Any?>).invoke(p1)
            Unit
        }
        // For a permission result, grant passes the Uri stored in the state, and denial passes
        // null.
        9 -> {
            val granted = p1 as Boolean
            val callback = first as Function1<Any?, Any?>
            if (granted) {
                callback.invoke((second as MutableState<Uri?>).value)
            } else {
                callback.invoke(null)
            }
            Unit
        }
        // Starts ChatDaoWrapper as a coroutine in scope first and returns without waiting for it.
        10 -> {
            val msg = p1 as ReadMessage
            val task = ChatDaoWrapper(second as ChatClient, msg, null)
            (first as CoroutineScope).launch(block = task)
            Unit
        }
        // Clears the flag when the sheet is no longer visible.
        11 -> {
            // This only ever clears the flag; a visible sheet leaves it unchanged.
            if (!(first as SheetState).isVisible) {
                (second as MutableState<Boolean>).value = false
            }
            Unit
        }
        // Passes the status event to listener first and then to the job, in that order.
        12 -> {
            val event = p1 as StatusEvent
            (first as Function1<Any?, Any?>).invoke(event)
            (second as RunnableJob).invoke(event)
            Unit
        }
        else -> {
            // Every other kind calls the private static ConfigurationImpl method named below, with
            // first as the first pointer, second as the realm and p1 as the last argument.
            val impl = second as RealmImpl
            val pointer = p1 as NativePointer<*>
            // isAccessible lifts the access check on the private method, and its return value
            // becomes this branch's result.
            ConfigurationImpl::class.java.getDeclaredMethod(
                "openRealm\$lambda\$0", NativePointer::class.java, RealmImpl::class.java, NativePointer::class.java,
            ).also { it.isAccessible = true }.invoke(null, first as NativePointer<*>, impl, pointer)
        }
    }
}
