// An indexed source: get(index) gives the item at that index.
package app.chat

fun interface IndexedSource {
    fun get(index: Int): Any?
}
