// Stands for Compose's MutableState.
package T

typealias X_2<V> = androidx.compose.runtime.MutableState<V>
