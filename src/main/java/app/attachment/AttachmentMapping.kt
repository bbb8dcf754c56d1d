/*
 * Converts attachments between the stored model and the network model. Going out, only size, type,
 * link and file name are carried. Coming in, the server id becomes realId and the status is set to
 * delivered.
 */
package app.attachment

import chat.network.models.AttachmentDto
import com.pririnor.pririnor_sdk.datasource.database.models.AttachmentDb
import model.DownloadState

fun AttachmentDb.toAttachmentDto(): AttachmentDto {
    return AttachmentDto(fileSize = fileSize, contentType = contentType, link = link, originalFileName = originalFileName)
}

/**
 * A null id throws NullPointerException.
 */
fun AttachmentDto.toAttachmentDb(): AttachmentDb {
    val db = AttachmentDb()
    db.realId = id!!
    db.fileSize = fileSize
    db.link = link
    db.contentType = contentType
    db.originalFileName = originalFileName
    db.status = DownloadState.DELIVERED.code
    return db
}
