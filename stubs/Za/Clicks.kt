// The chat screen's click handlers under an R8 holder's name: kind 4 runs both actions, kind 5
// closes the menu and then acts.
package Za

class y_2(private val kind: Int, private val action: Function0<*>, private val other: Any) : () -> Unit {
    @Suppress("UNCHECKED_CAST")
    override fun invoke() {
        if (kind == 4) {
            action()
            (other as Function0<*>)()
        } else {
            (other as androidx.compose.runtime.MutableState<Boolean>).value = false
            action()
        }
    }
}
