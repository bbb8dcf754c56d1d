// Stands for CoroutineContext.
package W8

typealias h_2 = kotlin.coroutines.CoroutineContext
