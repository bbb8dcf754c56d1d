/*
 * One click class serves two handler shapes, chosen by kind. Kind 4 runs its action and then a
 * second one. Every other kind, not only 5, casts other to a MutableState of Boolean.
 */
package app.chat2

import androidx.compose.runtime.MutableState

/** The chat screen's click handlers: kind 4 runs both actions, kind 5 closes the menu and then acts. */
internal class ClickHandler(private val kind: Int, private val action: Function0<*>, private val other: Any) : () -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        if (kind == 4) {
            action()
            (other as Function0<*>)()
        } else {
            (other as MutableState<Boolean>).value = false
            action()
        }
    }
}
