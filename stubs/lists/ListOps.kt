// Stands for Kotlin's toMutableList.
package lists

object ListOps {
    fun <T> toMutableCopy(list: List<T>) = list.toMutableList()
}
