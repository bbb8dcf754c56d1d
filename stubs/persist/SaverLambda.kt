// Stands for runtime-saveable's Saver(save, restore); the first argument is the compiler's lambda index.
package persist

import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.SaverScope

@Suppress("UNCHECKED_CAST")
fun SaverLambda(index: Int, save: Any, restore: Any) =
    Saver(save as SaverScope.(Any?) -> Any?, restore as (Any) -> Any?)
