// Stands for kotlin-stdlib collection names under R8's: empty list and set, the abstract
// collection and map, and the list and set helpers.
package T8

typealias a_2 = kotlin.collections.AbstractCollection<*>
typealias g_2 = kotlin.collections.AbstractMap<*, *>
typealias q_2 = () -> Unit

object C_2 {
    val a: List<Any?> = emptyList()
}

object E_2 {
    val a: Set<Any?> = emptySet()
}

object t_2 {
    fun u0(list: List<*>): Any? = list.firstOrNull()

    fun H0(first: Collection<Any?>, second: Iterable<Any?>): List<Any?> = first + second

    fun C0(list: List<*>): Any? = list.last()
}

object P_2 {
    fun L(set: Set<*>, element: Any?): Set<Any?> = set + element
}
