// Stands for Koin's InstanceRegistry; d is its eager instances by definition hash (private there).
package h8

import org.koin.core.registry.InstanceRegistry

typealias c_2 = InstanceRegistry

val InstanceRegistry.d: Any
    get() = InstanceRegistry::class.java.getDeclaredField("eagerInstances").also { it.isAccessible = true }.get(this)
