/*
 * Prepares files inside the app's cache directory, both for sending and for the camera to write
 * into.
 */
package app.chat2

import android.content.Context
import app.attachment.Attachment
import app.chat.AttachmentFile
import java.io.File
import android.net.Uri
import androidx.core.content.FileProvider

/** Copies a picked attachment into the app's cache as the file the SDK uploads. */
internal fun Attachment.copyToCache(context: Context): AttachmentFile {
    // An empty name becomes file, and an existing cache file with that name is overwritten.
    val file = File(context.cacheDir, name.ifEmpty { "file" })
    // use closes both streams. A null Uri, or a provider that returns no stream, throws
    // NullPointerException.
    context.contentResolver.openInputStream(uri!!)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
    // The size is the one recorded at pick time, not measured from the copy.
    return AttachmentFile(file, name, mimeType, size)
}

/** Makes a cache file for a camera picture and returns its FileProvider Uri. */
internal fun cameraPictureUri(context: Context): Uri {
    val file = File.createTempFile("camera_", ".jpg", context.cacheDir)
    // The authority must match a FileProvider declared for this package, or getUriForFile throws
    // IllegalArgumentException.
    return FileProvider.getUriForFile(context, context.packageName + ".provider", file)
}
