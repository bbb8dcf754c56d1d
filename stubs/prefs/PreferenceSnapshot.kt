// Stands for DataStore's Preferences.
package prefs

typealias PreferenceSnapshot = androidx.datastore.preferences.core.Preferences
