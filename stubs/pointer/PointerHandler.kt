// The suspend pointer-input block that the scrim's tap handler is, handed on as it is; PointerDefaults
// is a class-init leftover that holds nothing.
package pointer

import androidx.compose.ui.input.pointer.PointerInputScope

object PointerDefaults {
    val empty = Unit
}

@Suppress("UNCHECKED_CAST")
class PointerHandler(handler: Function2<*, *, *>) {
    val block = handler as suspend PointerInputScope.() -> Unit
}
