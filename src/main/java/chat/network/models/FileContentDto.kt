package chat.network.models

import app.socket.event.StringPairSerializer
import kotlinx.serialization.Serializable

/**
 * The upload result: the file name and the path the server stored its content under.
 */
@Serializable(with = StringPairSerializer::class)
class FileContentDto(val fileName: String, val contentPath: String)
