package app.attachment

import android.net.Uri

/** A file picked for the draft: its content Uri, name, size in bytes and MIME type. */
data class Attachment(val uri: Uri?, val name: String, val size: Int, val mimeType: String)
