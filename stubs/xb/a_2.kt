// Stands for Koin's KoinApplication; a is its Koin.
package xb

import org.koin.core.Koin
import org.koin.core.KoinApplication

typealias a_2 = KoinApplication

val KoinApplication.a: Koin get() = koin
