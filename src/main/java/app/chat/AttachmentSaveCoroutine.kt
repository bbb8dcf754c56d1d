/*
 * Callback for uploaded file content: it wraps SwitchLambda case 0, which marks the attachment
 * SENT and links it to the item's content path, in a MessageWriteTask that runs through
 * realm.write.
 */
package app.chat

import app.sync.MessageWriteTask
import chat.network.models.FileContentDto
import com.pririnor.pririnor_sdk.datasource.database.models.AttachmentDb

class AttachmentSaveCoroutine(val owner: ChatRepository, val attachment: AttachmentDb) :
    suspend (FileContentDto) -> Unit {

    override suspend fun invoke(item: FileContentDto) {
        val database = owner.database
        val updateAttachment = SwitchLambda(0, item)
        val writeBlock = MessageWriteTask(7, attachment, updateAttachment)
        database.realm.write(writeBlock)
    }
}
