// Stands for Ktor's ByteChannel: l() is isClosedForWrite, c(cause) is cancel(cause).
package io.ktor.utils.io

typealias k = ByteChannel

fun ByteChannel.l(): Boolean = isClosedForWrite

fun ByteChannel.c(cause: Throwable) = cancel(cause)
