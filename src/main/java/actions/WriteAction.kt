package actions

import com.pririnor.pririnor_sdk.datasource.database.models.AttachmentDb

/** Marks an attachment whose upload failed. */
class WriteAction(private val status: Int) : (AttachmentDb) -> Unit {
    override fun invoke(attachment: AttachmentDb) {
        attachment.status = 3
    }
}
