/*
 * Tracks attachment files on this device. A file sent from here is found again by a key made from
 * its name and size. A DownloadManager download is followed by a receiver that reads its final
 * status and reports it on the main thread.
 */
package app.chat2

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.compose.ui.graphics.Color

/** Where an attachment's file stands on this device. */
enum class DownloadStatus {
    NOT_DOWNLOADED,
    DOWNLOADING,
    DOWNLOADED,
}

/** The content Uris of files this device sent, by name and size. */
object DownloadRegistry {
    /**
     * Kept only in memory, so it is empty after a restart. For example, a file named a.pdf of 2048
     * bytes is keyed a.pdf:2048, and a later put under the same key replaces the Uri.
     */
    val uris = HashMap<String, Uri>()

    /** The key of a file; none without a name. */
    fun key(name: String?, size: Long): String? = name?.let { "$it:$size" }
}

object PreviewColors {
    /** Behind an image while it loads. */
    val background = Color(0xFFE0E0E0)
}

/** Waits for download [id]: reports whether it succeeded, on the main thread, then unregisters. */
class DownloadCompleteReceiver(
    private val id: Long,
    private val manager: DownloadManager,
    private val onResult: (Boolean) -> Unit,
    private val context: Context,
) : BroadcastReceiver() {
    override fun onReceive(receiverContext: Context, intent: Intent) {
        // Broadcasts for other downloads are ignored, and an intent without the id extra reads as
        // -1.
        if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != id) return
        // True only when the row still exists and its status is successful; failed or removed
        // downloads report false.
        val ok = manager.query(DownloadManager.Query().setFilterById(id)).use { cursor ->
            cursor.moveToFirst() &&
                cursor.getInt(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS)) == DownloadManager.STATUS_SUCCESSFUL
        }
        Handler(Looper.getMainLooper()).post { onResult(ok) }
        // Unregisters after the first matching broadcast, so each receiver serves exactly one
        // download.
        context.unregisterReceiver(this)
    }
}
