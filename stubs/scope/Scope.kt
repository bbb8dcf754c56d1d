// Stands for Koin's Scope; the two-argument form builds the root scope of a container.
package scope

import org.koin.core.Koin
import org.koin.core.qualifier.Qualifier

typealias Scope = org.koin.core.scope.Scope

fun Scope(qualifier: Qualifier, koin: Koin): Scope = Scope(qualifier, "_root_", isRoot = true, _koin = koin)
