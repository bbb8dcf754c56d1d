// The chat list's flow steps under R8 holders' names: m_2.g is collect, m_2.h distinctUntilChanged,
// and t_2 (kind 4) the screen's own map from the visible indices to the messages at them.
package Ca

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

object m_2 {
    suspend fun <T> g(flow: Flow<T>, collector: FlowCollector<Any?>) = flow.collect(collector)

    fun <T> h(flow: Flow<T>) = flow.distinctUntilChanged()
}

fun t_2(flow: Flow<*>, owner: List<*>, kind: Int): Flow<List<*>> =
    flow.map { indices -> (indices as List<*>).mapNotNull { owner.getOrNull(it as Int) } }
