// Stands for Koin's Logger, with its level as an R8-unboxed Int (DEBUG 1, INFO 2, ...): d() is isAt, c() is log.
package Cb

import org.koin.core.logger.Level
import org.koin.core.logger.Logger

typealias a_2 = Logger

fun Logger.d(level: Int): Boolean = isAt(Level.entries[level - 1])

fun Logger.c(level: Int, message: String) = log(Level.entries[level - 1], message)
