// Stands for kotlin.reflect's KTypeProjection (a is its variance, b its type) and KVariance.
package l9

import kotlin.reflect.KTypeProjection

typealias z_2 = KTypeProjection
typealias A_2 = kotlin.reflect.KVariance

val KTypeProjection.a get() = variance
val KTypeProjection.b get() = type
