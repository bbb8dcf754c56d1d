// A small list of interactions in arrival order, as the interaction mask keeps them.
package arrays

/**
 * Keeps interactions in an ArrayList, in the order they are added.
 */
class PackedList {
    val items = ArrayList<Any?>()
    val size: Int get() = items.size

    fun add(item: Any?) = items.add(item)

    fun remove(item: Any?) = items.remove(item)
}
