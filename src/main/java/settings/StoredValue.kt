/*
 * Wraps a nullable preference string and the single DataStore key it is stored under.
 */
package settings

import androidx.datastore.preferences.core.stringPreferencesKey

/** A stored preference value; null when unset. */
data class StoredValue(val value: String?)

object PreferenceKeys {
    val storedValue = stringPreferencesKey("stored_value")
}
