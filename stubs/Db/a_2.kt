// Stands for Koin's Module: f its included modules, d its mappings, c its eager instances, e its scopes.
@file:OptIn(KoinInternalApi::class)

package Db

import org.koin.core.annotation.KoinInternalApi
import org.koin.core.module.Module

typealias a_2 = Module

val Module.f: ArrayList<Module> get() = ArrayList(includedModules)
val Module.d get() = mappings
val Module.c get() = eagerInstances
val Module.e get() = scopes
