// An indexed source: c(index) gives the item at that index.
package Y

fun interface k {
    fun c(index: Int): Any?
}
