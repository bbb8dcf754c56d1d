package chat.network.models

import app.socket.event.StringPairSerializer
import kotlinx.serialization.Serializable

/**
 * fileName is not kept as a property; only contentPath is.
 */
@Serializable(with = StringPairSerializer::class)
class FileContentDto(fileName: String, val contentPath: String)
