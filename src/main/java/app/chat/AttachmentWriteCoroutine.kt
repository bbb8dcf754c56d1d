/*
 * Writes the attachment to the realm through a MessageWriteTask, and then it always throws.
 */
package app.chat

import actions.WriteAction
import com.pririnor.pririnor_sdk.datasource.database.models.AttachmentDb
import app.sync.MessageWriteTask

class AttachmentWriteCoroutine(private val repository: ChatRepository, private val attachment: AttachmentDb) {
    suspend fun invoke(nullableAttachmentDb: Exception?): Nothing {
        repository.database.realm.write(MessageWriteTask(7, attachment, WriteAction(6)))
        // A null argument still throws, as a plain Exception.
        throw nullableAttachmentDb ?: Exception()
    }
}
