// Stands for kotlin.jvm.internal names under R8's: A_2 is Ref.ObjectRef (a its element), H_2 is
// TypeReference (d() its private asString), G_2 the variance switch table.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package kotlin.jvm.internal

typealias A_2 = Ref.ObjectRef<Any?>
typealias H_2 = TypeReference

var Ref.ObjectRef<Any?>.a: Any?
    get() = element
    set(value) {
        element = value
    }

fun TypeReference.d(convertPrimitiveToWrapper: Boolean): String =
    TypeReference::class.java.getDeclaredMethod("asString", Boolean::class.javaPrimitiveType)
        .also { it.isAccessible = true }.invoke(this, convertPrimitiveToWrapper) as String

object G_2 {
    /** Variance ordinal to the branch taken: invariant 1, in 2, out 3. */
    @JvmField
    val `$SwitchMap$l9$A_2` = intArrayOf(1, 2, 3)
}
