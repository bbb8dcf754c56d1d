// An R8 holder: i() is kotlinx-serialization's buildSerialDescriptor; S() copies a picked
// attachment into the app's cache as the file the SDK uploads.
package com.google.android.gms.internal.measurement

import android.content.Context
import app.attachment.Attachment
import app.chat.AttachmentFile
import java.io.File
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.buildSerialDescriptor

@OptIn(InternalSerializationApi::class)
object O1_2 {
    fun i(name: String, kind: SerialKind, typeParameters: Array<SerialDescriptor>): SerialDescriptor =
        buildSerialDescriptor(name, kind, *typeParameters)

    fun S(attachment: Attachment, context: Context): AttachmentFile {
        val file = File(context.cacheDir, attachment.name.ifEmpty { "file" })
        context.contentResolver.openInputStream(attachment.uri!!)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        return AttachmentFile(file, attachment.name, attachment.mimeType, attachment.size)
    }
}
