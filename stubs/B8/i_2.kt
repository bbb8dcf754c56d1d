// Stands for Ktor's Attributes: a() is computeIfAbsent, f() is put.
package B8

import io.ktor.util.AttributeKey
import io.ktor.util.Attributes

typealias i_2 = Attributes

@Suppress("UNCHECKED_CAST")
fun Attributes.a(key: AttributeKey<*>, block: () -> Any): Any = computeIfAbsent(key as AttributeKey<Any>, block)

@Suppress("UNCHECKED_CAST")
fun Attributes.f(key: AttributeKey<*>, value: Any) = put(key as AttributeKey<Any>, value)
