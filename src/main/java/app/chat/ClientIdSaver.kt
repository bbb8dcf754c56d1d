/*
 * Applies a chat start response by publishing its custom fields, keeping the client key in shared
 * preferences and giving that key to the connection as its token.
 */
package app.chat

import android.content.SharedPreferences
import chat.network.models.StartResponseDto
import fields.CustomField
import fields.FieldType

class ClientIdSaver(private val repository: ChatRepository) {
    suspend fun invoke(nullableClientId: StartResponseDto) {

        // Saves the client key and custom fields, then hands the key to the connection

        val clientId = nullableClientId.clientKey
        val fields = nullableClientId.customFields
        if(fields != null) {
            repository.statusesState.emit(fields.map {
                // first throws when no FieldType has the type string that the response sent.
                CustomField(it.id, it.name, FieldType.values().first { candidate -> candidate.type == it.type }, it.value)
            })
        }
        val store = repository.storage.settings
        val commit = store.commit
        val preferences = store.preferences as SharedPreferences
        if (clientId != null) {
            val editor = preferences.edit().putString("client_id", clientId)
            // commit writes synchronously when the settings ask for it, while apply writes in the
            // background.
            if (commit) editor.commit() else editor.apply()
        } else {
            val editor = preferences.edit().remove("client_id")
            if (commit) editor.commit() else editor.apply()
        }
        val connection = repository.connection
        // A null key has already been removed from preferences by this point, and this line then
        // throws NullPointerException.
        val clientKey = clientId!!
        connection.token = clientKey
    }
}
