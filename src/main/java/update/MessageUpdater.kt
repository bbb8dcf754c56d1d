/*
 * Acts as a function that sets a stored message's status to the SENT code, 1.
 */
package update

import com.pririnor.pririnor_sdk.datasource.database.models.MessageDb
import model.DownloadState

/** Marks a message the server took as sent. */
class MessageUpdater(private val kind: Int) : (MessageDb) -> Unit {
    override fun invoke(message: MessageDb) {
        message.status = DownloadState.SENT.code
    }
}
