/*
 * Turns a picked content Uri into an Attachment appended to the shared list, reading its MIME
 * type, display name and size through the content resolver. It then hides the sheet and, once that
 * coroutine completes, runs a MessageWriteTask with the sheet state and flag.
 */
package app.chat2

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.util.Log
import app.attachment.Attachment
import app.sync.MessageWriteTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.material3.SheetState

fun CoroutineScope.attachmentLoader(
    uri: Uri?,
    context: Context,
    attachmentList: SnapshotStateList<Attachment>,
    sheetState: SheetState,
    showSheet: MutableState<Boolean>,
) {
    if (uri != null) {
        val type = context.contentResolver.getType(uri)
        val cursor = context.contentResolver.query(uri, null, null, null, null, null)
        var fileName = ""
        var sizeInt = 0

        cursor?.use { cursor ->
            if (cursor.moveToFirst()) {
                // The size is only read once the name has been read
                try {
                    val nameIndex = cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)
                    fileName = cursor.getString(nameIndex) ?: ""

                    val sizeIndex = cursor.getColumnIndexOrThrow(OpenableColumns.SIZE)
                    sizeInt = cursor.getInt(sizeIndex)
                } catch (exception: Exception) {
                    Log.e("Attachment", "Can't get file meta data", exception)
                }
            }
        }

        attachmentList.add(Attachment(uri, fileName, sizeInt, type ?: "*/*"))
    }

    // This runs even when uri is null, so the sheet closes without adding anything. The task runs
    // after the hide job completes or is cancelled.
    launch { hideSheet(sheetState) }.invokeOnCompletion(
        MessageWriteTask(11, sheetState, showSheet)::invoke
    )
}
