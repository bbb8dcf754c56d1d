/*
 * Bundles an attachment's file with its name, MIME type and size.
 */
package app.chat

import java.io.File

class AttachmentFile(val file: File, val name: String, val mimeType: String, val size: Int) {
}
