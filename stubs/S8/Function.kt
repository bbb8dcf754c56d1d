// Stands for kotlin.Function, the common supertype of a slot's lambdas.
package S8

typealias e_2 = kotlin.Function<*>
