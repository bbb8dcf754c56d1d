package app.di

import org.koin.core.Koin
import java.util.concurrent.ConcurrentHashMap
import org.koin.core.qualifier.Qualifier
import org.koin.core.qualifier.StringQualifier
import org.koin.core.scope.Scope

class ScopeRegistry(_koin: Koin) {

    val scopes: HashSet<Qualifier> = HashSet<Qualifier>()

    /**
     * The root scope, built from [rootQualifier].
     */
    val rootScope: Scope

    /** The scopes by id; the root scope is kept under "_root_". */
    val scopeMap: MutableMap<String, Scope> = ConcurrentHashMap()

    companion object {
        /**
         * The qualifier lives in the companion, so every registry shares one instance while each
         * builds its own root Scope.
         */
        val rootQualifier = StringQualifier("_root_")
    }

    init {
        rootScope = Scope(rootQualifier, "_root_", isRoot = true, _koin = _koin)
        this.scopes.add(rootQualifier)
        scopeMap["_root_"] = rootScope
    }
}
