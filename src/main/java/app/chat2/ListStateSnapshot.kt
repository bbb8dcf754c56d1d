/*
 * Turns the chat list's layout into values that snapshotFlow emits, and reacts to them. Reading
 * layoutInfo inside snapshotFlow makes the flow emit again whenever scrolling changes the visible
 * items. The visible indices can then be checked against the end of the list. They can also be
 * mapped to messages, so that unread incoming ones are reported once each through their remembered
 * uuids.
 */
package app.chat2

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.State
import kotlinx.coroutines.flow.FlowCollector
import model.DownloadItem
import model.ItemLocation
import model.ReadState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * What the chat list shows, read inside snapshotFlow: kind 1 the index of the last visible item,
 * kind 2 the indices of all visible items.
 */
internal class ListStateSnapshot(private val listState: LazyListState, private val kind: Int) : () -> Any? {
    /**
     * The result is null when nothing is laid out, and any kind other than 1 takes the list
     * branch.
     */
    override fun invoke(): Any? = if (kind == 1) {
        listState.layoutInfo.visibleItemsInfo.lastOrNull()?.index
    } else {
        listState.layoutInfo.visibleItemsInfo.map { it.index }
    }
}

/** Hands the state to [onEnd] once the oldest message, the last of [owner], is in view. */
internal class SubmitCollector(
    private val owner: List<*>,
    private val onEnd: (Any?) -> Any?,
    private val state: State<*>,
    private val continuation: Any?,
) : FlowCollector<Any?> {
    /**
     * With 20 messages lastIndex is 19: an index of 19 or 20 calls onEnd, 18 does not, and null
     * counts as -1. An empty list never calls it.
     */
    override suspend fun emit(value: Any?) {
        // The empty-list notice follows the oldest message, so its index counts too.
        if (owner.isNotEmpty() && (value as Int? ?: -1) >= owner.lastIndex) onEnd(state)
    }
}

/** Calls [onUnread] when unread incoming messages not yet in [seen] are in view, adding them. */
internal class RefreshCollector(
    private val seen: Set<*>,
    private val onUnread: () -> Unit,
    private val continuation: Any?,
) : FlowCollector<Any?> {
    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: Any?) {
        val unread = (value as List<DownloadItem>)
            .filter { it.direction == ItemLocation.IN && it.read == ReadState.UNREAD }
            .map { it.uuid }
        // addAll returns true when at least one uuid is new. With a and b visible and a already
        // seen, b is added and onUnread runs once; the next emission of a and b does nothing. seen
        // must be mutable at runtime.
        if ((seen as MutableSet<Any?>).addAll(unread)) onUnread()
    }
}

/** Maps the visible indices to the messages of [owner] at them. */
internal fun visibleMessages(flow: Flow<*>, owner: List<*>): Flow<List<*>> =
    flow.map { indices -> (indices as List<*>).mapNotNull { owner.getOrNull(it as Int) } }

/** The chat list's key selector: a message is keyed by its local uuid. */
internal class MessageKey : (Any?) -> Any {
    /**
     * Keys must be unique in a lazy list, so two messages sharing a uuid throw. Keys also keep
     * each item's remembered state when newer messages are inserted.
     */
    override fun invoke(item: Any?): Any = (item as DownloadItem).uuid
}
