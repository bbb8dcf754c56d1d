// Stands for kotlinx.coroutines names: L_2.b is Dispatchers.IO, A_2 is CoroutineScope.
package za

import kotlinx.coroutines.Dispatchers

typealias A_2 = kotlinx.coroutines.CoroutineScope

object L_2 {
    val b = Dispatchers.IO
}
