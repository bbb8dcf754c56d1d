/*
 * Holds the shared Json format, which skips unknown keys in frames.
 */
package messenger.serialization

import kotlinx.serialization.json.Json

/** The JSON format of the socket frames. */
object JsonSerializer {
    val json = Json {
        ignoreUnknownKeys = true
    }
}
