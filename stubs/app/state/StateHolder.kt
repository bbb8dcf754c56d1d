// Stands for Compose's MutableState.
package app.state

typealias StateHolder = androidx.compose.runtime.MutableState<Any?>
