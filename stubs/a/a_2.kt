// Stands for kotlin-stdlib's listOf(element).
package a

object a_2 {
    fun E(element: Any?): List<Any?> = listOf(element)
}
