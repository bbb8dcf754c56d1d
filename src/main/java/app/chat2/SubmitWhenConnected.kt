package app.chat2

import app.chat.ChatClient
import app.download.DownloadItem

/**
 * Takes no connection state and always calls resendMessage for the item.
 */
internal suspend fun submitWhenConnected(
    client: ChatClient,
    item: DownloadItem,
) {
    client.resendMessage(item)
}
