// Stands for Koin's ScopeRegistry; a is its set of scope definitions.
package Gb

import org.koin.core.qualifier.Qualifier
import org.koin.core.registry.ScopeRegistry

typealias a_2 = ScopeRegistry

@Suppress("UNCHECKED_CAST")
val ScopeRegistry.a: MutableSet<Qualifier> get() = scopeDefinitions as MutableSet<Qualifier>
