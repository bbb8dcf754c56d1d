/*
 * Callback run on a stored attachment that sets its status to the not-delivered code, whatever
 * state it held before.
 */
package actions

import com.pririnor.pririnor_sdk.datasource.database.models.AttachmentDb
import model.DownloadState

/** Marks an attachment whose upload failed. */
class WriteAction(private val status: Int) : (AttachmentDb) -> Unit {
    override fun invoke(attachment: AttachmentDb) {
        attachment.status = DownloadState.NOT_DELIVERED.code
    }
}
