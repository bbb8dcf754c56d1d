package app.attachment

import chat.network.models.AttachmentDto
import com.pririnor.pririnor_sdk.datasource.database.models.AttachmentDb

fun AttachmentDb.toAttachmentDto(): AttachmentDto {
    val fileSize = b()
    val link = c()
    val contentType = a()
    val fileName = d()
    return AttachmentDto(fileSize = fileSize, contentType = contentType, link = link, originalFileName = fileName)
}

/**
 * A null id throws NullPointerException.
 */
fun AttachmentDto.toAttachmentDb(): AttachmentDb {
    val db = AttachmentDb()
    db.k(id!!)
    db.h(fileSize)
    db.i(link)
    db.g(contentType)
    db.j(originalFileName)
    db.l(2)
    return db
}
