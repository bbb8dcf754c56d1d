package collections

/** The item at [index], or null when the index is outside the list. */
fun itemOrNull(index: Int, list: List<*>): Any? = list.getOrNull(index)

/** The URL parts that are present. */
fun listOfParts(vararg parts: String?): List<String> = parts.filterNotNull()

/** A snapshot of the items as a plain list. */
fun <T> List<T>.toItemList(): List<T> = toList()
