// OkHttp's WebSocket.close(code, reason) under the name ChatClient calls it by.
package app.chat

import okhttp3.WebSocket

internal fun WebSocket.b(code: Int, reason: String?): Boolean = close(code, reason)
