// The lazy list's interval under an R8 name.
package h8

@Suppress("UNCHECKED_CAST")
internal fun c_2(key: ((Int) -> Any)?, type: (Int) -> Any?, item: Any) =
    androidx.compose.foundation.lazy.LazyListInterval(key, type, unchecked(item))

// A plain cast: a composable lambda is a Function2 first, which the checked function cast refuses.
@Suppress("UNCHECKED_CAST")
private fun <T> unchecked(value: Any): T = value as T
