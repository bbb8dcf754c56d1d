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

    companion object {
        /**
         * The qualifier lives in the companion, so every registry shares one instance while each
         * builds its own root Scope.
         */
        val rootQualifier = RootQualifier()
    }

    init {
        val scopes: MutableMap<String, Scope> = ConcurrentHashMap()
        rootScope = Scope(rootQualifier, _koin)
        this.scopes.add(rootQualifier)
        scopes["_root_"] = rootScope
    }
}
