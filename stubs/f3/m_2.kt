// Stands for Koin's container: b its scope registry, c its instance registry, d its logger.
@file:OptIn(KoinInternalApi::class)

package f3

import org.koin.core.Koin
import org.koin.core.annotation.KoinInternalApi

typealias m_2 = Koin

val Koin.b get() = scopeRegistry
val Koin.c get() = instanceRegistry
val Koin.d get() = logger
