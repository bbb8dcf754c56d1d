// Stands for a channel's iterator: e_2(channel) is iterator(), b() hasNext, c() next.
package Ba

import kotlinx.coroutines.channels.ChannelIterator
import kotlinx.coroutines.channels.ReceiveChannel

fun <E> e_2(channel: ReceiveChannel<E>) = channel.iterator()

suspend fun <E> ChannelIterator<E>.b() = hasNext()

fun <E> ChannelIterator<E>.c() = next()
