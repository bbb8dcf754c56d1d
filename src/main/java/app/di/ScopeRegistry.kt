package app.di

import core.KoinApplicationHolder
import qualifier.RootQualifier
import scope.Scope
import java.util.concurrent.ConcurrentHashMap

class ScopeRegistry(_koin: KoinApplicationHolder) {

    val scopes: HashSet<RootQualifier> = HashSet<RootQualifier>()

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
        val rootQualifier = RootQualifier()
    }

    init {
        rootScope = Scope(rootQualifier, _koin)
        this.scopes.add(rootQualifier)
        scopeMap["_root_"] = rootScope
    }
}
