// Stands for kotlinx.datetime's Instant; fromEpoch is Instant.fromEpochSeconds for stored Int seconds.
package time

import kotlinx.datetime.Instant

typealias Timestamp = Instant

fun Instant.Companion.fromEpoch(seconds: Int, nanos: Long): Instant = fromEpochSeconds(seconds.toLong(), nanos)
