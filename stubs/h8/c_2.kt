// Stands for Koin's InstanceRegistry; d is its eager instances by definition hash (private there).
package h8

import org.koin.core.registry.InstanceRegistry

typealias c_2 = InstanceRegistry

val InstanceRegistry.d: Any
    get() = InstanceRegistry::class.java.getDeclaredField("eagerInstances").also { it.isAccessible = true }.get(this)

/** The lazy list's interval under the same R8 name. */
@Suppress("UNCHECKED_CAST")
internal fun c_2(key: ((Int) -> Any)?, type: (Int) -> Any?, item: Any) =
    androidx.compose.foundation.lazy.LazyListInterval(key, type, unchecked(item))

// A plain cast: a composable lambda is a Function2 first, which the checked function cast refuses.
@Suppress("UNCHECKED_CAST")
private fun <T> unchecked(value: Any): T = value as T
