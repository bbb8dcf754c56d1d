package app.sync

import android.net.Uri
import app.agent.AgentWithAttachments
import app.agent.isReady
import app.attachment.toAttachmentDb
import app.chat.AttachmentFile
import app.chat.ChatClient
import app.chat.ChatSettings
import app.chat.messages.MessageRepository
import app.chat.tasks.ChatDaoWrapper
import app.chat.types.ItemLocation
import app.chat.types.ReadMessage
import app.coroutines.TaskLauncher
import app.coroutines.TaskScope
import app.events.MessageEvent
import app.holder.ValueHolder
import app.http.Headers
import app.http.HeadersBuilder
import app.http.forms.FormDataBuilder
import app.http.forms.PartData
import app.jobs.RunnableJob
import app.pool.PooledResource
import app.pool.ResourcePool
import app.pool.release
import app.pool.resource
import app.runnables.CancellableJob
import app.state.StateHolder
import app.status.StatusEvent
import chat.network.models.DownloadItem
import com.pririnor.pririnor_sdk.datasource.database.models.AttachmentDb
import com.pririnor.pririnor_sdk.datasource.database.models.MessageDb
import io.realm.kotlin.MutableRealm
import io.realm.kotlin.UpdatePolicy
import io.realm.kotlin.ext.realmListOf
import io.realm.kotlin.internal.ConfigurationImpl
import io.realm.kotlin.internal.RealmImpl
import io.realm.kotlin.internal.interop.NativePointer
import io.realm.kotlin.types.RealmUUID

/** Runs one of several storage and UI callbacks, selected by [kind]. */
class MessageWriteTask(
    private val kind: Int,
    private val first: Any?,
    private val second: Any?,
) : Function1<Any?, Any?> {
    /**
     * Each kind casts first, second and p1 to fixed types, so a caller passing the wrong type gets
     * a ClassCastException.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any? = when (kind) {
        // Drops the pending job from the dispatcher's handler; nothing happens if it was never
        // posted or has already run.
        0 -> {
            (first as LooperDispatcher).handler.removeCallbacks(second as CancellableJob)
            Unit
        }
        1 -> {
            val formData = p1 as FormDataBuilder
            val settings = (first as ValueHolder).value as ChatSettings
            val token = settings.authToken
            // The widget token part is appended first, so it comes before the file in the form
            // body.
            formData.append(PartData("widget_token", token, Headers.Empty))
            val file = second as AttachmentFile
            // The whole file is read into memory before its part is built.
            val bytes = file.file.readBytes()
            val headers = HeadersBuilder().apply {
                append("Content-Type", file.mimeType)
                append("Content-Length", file.size.toString())
                // Spaces become underscores, so "my photo.jpg" is sent as filename="my_photo.jpg".
                append("Content-Disposition", "filename=\"" + file.name.replace(" ", "_") + "\"")
            }.build()
            formData.append(PartData("attachments[]", bytes, headers))
            Unit
        }
        2 -> {
            val resource = (second as PooledResource).resource
            (first as ResourcePool).release(resource)
            Unit
        }
        3 -> {
            val realm = p1 as MutableRealm
            val message = first as MessageDb?
            val event = second as MessageEvent
            // A new row is created both when no message is given and when the given one no longer
            // exists in this realm.
            val updated = if (message != null) {
                realm.findLatest(message)?.let { latest ->
                    latest.n(event.id)
                    latest.m(0)
                    latest.o(2)
                    latest.k(event.updatedDate ?: event.date)
                    latest.p(event.text)
                    latest.r(event.attachments)
                    Unit
                }
            } else {
                null
            }
            // The update branch yields Unit when the row is found, so only a missing row reaches
            // this block.
            updated ?: run {
                val created = MessageDb()
                // Reuses the event's mobile id when present, otherwise a random UUID.
                created.l(event.mobileId?.let { RealmUUID.from(it) } ?: RealmUUID.random())
                created.n(event.id)
                created.m(0)
                created.o(2)
                created.p(event.text)
                // A missing event type defaults to 2.
                created.q(event.type ?: 2)
                created.k(event.updatedDate ?: event.date)
                val list = realmListOf<AttachmentDb>()
                event.attachments?.let { attachments ->
                    list.addAll(attachments.map { it.toAttachmentDb() })
                }
                created.i(list)
                realm.copyToRealm(created)
            }
        }
        4 -> {
            val realm = p1 as MutableRealm
            for (item in first as List<DownloadItem>) {
                val id = item.id
                // When a match is found but findLatest gives null in this write, that item is
                // skipped and no row is created.
                val existing = (second as MessageRepository).findMessage(item.mobileId, id)
                val attachments = item.attachments
                val text = item.text
                val date = item.date
                val status = item.status
                val direction = item.direction
                if (existing != null) {
                    realm.findLatest(existing)?.let { latest ->
                        latest.n(id)
                        latest.j(direction)
                        latest.m(status)
                        latest.o(2)
                        latest.k(date)
                        latest.p(text)
                        latest.r(attachments)
                    }
                } else {
                    val created = MessageDb()
                    created.l(item.mobileId?.let { RealmUUID.from(it) } ?: RealmUUID.random())
                    created.n(id)
                    created.j(direction)
                    created.m(status)
                    created.o(2)
                    created.p(text)
                    created.q(item.type)
                    created.k(date)
                    val list = realmListOf<AttachmentDb>()
                    if (attachments != null) {
                        list.addAll(attachments.map { it.toAttachmentDb() })
                    }
                    created.i(list)
                    // UpdatePolicy.ALL overwrites an object with the same primary key instead of
                    // throwing.
                    realm.copyToRealm(created, UpdatePolicy.ALL)
                }
            }
            Unit
        }
        5 -> {
            // Results come from the repository's realm, so each one is resolved through findLatest
            // before it can be changed inside this write.
            val realm = p1 as MutableRealm
            (first as MessageRepository)
                .realm
                .query(MessageDb::class, "type == \$0", (second as ItemLocation).code)
                .find()
                .forEach { message ->
                    realm.findLatest(message)?.m(1)
                }
            Unit
        }
        6 -> {
            val realm = p1 as MutableRealm
            // The callback runs only if the object still exists here; the result is the live
            // object or null.
            realm.findLatest(first as MessageDb)?.also {
                (second as Function1<Any?, Any?>).invoke(it)
            }
        }
        7 -> {
            val realm = p1 as MutableRealm
            realm.findLatest(first as AttachmentDb)?.also {
                (second as Function1<Any?, Any?>).invoke(it)
            }
        }
        // The optional first callback runs before the required second one, and both get the same
        // argument.
        8 -> {
            (first as Function1<Any?, Any?>?)?.invoke(p1)
            (second as Function1<Any?, Any?>).invoke(p1)
            Unit
        }
        9 -> {
            // When not granted, the callback gets null and never the stored Uri.
            val granted = p1 as Boolean
            val callback = first as Function1<Any?, Any?>
            if (granted) {
                callback.invoke((second as StateHolder).value as Uri?)
            } else {
                callback.invoke(null)
            }
            Unit
        }
        10 -> {
            val msg = p1 as ReadMessage
            val task = ChatDaoWrapper(second as ChatClient, msg, null)
            TaskLauncher.launch(first as TaskScope, null, null, task, 3)
            Unit
        }
        11 -> {
            // This only ever clears the flag; a ready agent leaves it unchanged.
            if (!(first as AgentWithAttachments).isReady()) {
                (second as StateHolder).value = false
            }
            Unit
        }
        12 -> {
            // The callback always sees the event before the job does.
            val event = p1 as StatusEvent
            (first as Function1<Any?, Any?>).invoke(event)
            (second as RunnableJob).invoke(event)
            Unit
        }
        else -> {
            val impl = second as RealmImpl
            val pointer = p1 as NativePointer<*>
            ConfigurationImpl::class.java.getDeclaredMethod(
                "openRealm\$lambda\$0", NativePointer::class.java, RealmImpl::class.java, NativePointer::class.java,
            ).also { it.isAccessible = true }.invoke(null, first as NativePointer<*>, impl, pointer)
        }
    }
}
