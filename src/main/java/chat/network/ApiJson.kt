/*
 * ChatApi installs this one instance for every request and response body.
 */
package chat.network

import kotlinx.serialization.json.Json

/** The JSON format of the REST API; keys the models do not name are skipped. */
val ApiJson = Json {
    ignoreUnknownKeys = true
}
