// The suspend pointer-input block that the scrim's tap handler is, handed on as it is.
package pointer

import androidx.compose.ui.input.pointer.PointerInputScope

@Suppress("UNCHECKED_CAST")
class PointerHandler(handler: Function2<*, *, *>) {
    val block = handler as suspend PointerInputScope.() -> Unit
}
