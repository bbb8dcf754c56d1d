/*
 * Keeps the client key across runs in SharedPreferences, through a wrapper in which null means
 * removal.
 */
package app.storage

import android.content.SharedPreferences

/** The app's preferences, written with commit when [commit] is set and with apply otherwise. */
class PreferenceStore(val preferences: SharedPreferences, val commit: Boolean = false) {
    fun getString(key: String): String? = preferences.getString(key, null)

    fun putString(key: String, value: String?) {
        val editor = preferences.edit()
        if (value != null) editor.putString(key, value) else editor.remove(key)
        // commit writes synchronously on the calling thread and its result is ignored; apply
        // writes in the background.
        if (commit) editor.commit() else editor.apply()
    }

    fun clear() {
        // Removes every key in this preferences file, client_id included.
        val editor = preferences.edit().clear()
        if (commit) editor.commit() else editor.apply()
    }
}

/** What the SDK keeps between runs: the client key, stored as client_id. */
class ClientStorage(val settings: PreferenceStore) {
    /**
     * Setting null deletes the stored key instead of saving an empty value.
     */
    var clientToken: String?
        get() = settings.getString("client_id")
        set(value) = settings.putString("client_id", value)
}
