// The index adapters of LazyListScope.items(list, key): k0_2 the key of the item at an index, O
// its content type (none).
package A1

class k0_2(private val kind: Int, private val key: (Any?) -> Any, private val list: List<*>) : (Int) -> Any {
    override fun invoke(index: Int) = key(list[index])
}

class O(private val kind: Int, private val list: List<*>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = null
}
