// Several edit commands applied as one (Compose foundation keeps its own private).
package K

import androidx.compose.ui.text.input.EditCommand
import androidx.compose.ui.text.input.EditingBuffer

fun p_2(commands: Array<EditCommand>): EditCommand = object : EditCommand {
    override fun applyTo(buffer: EditingBuffer) {
        commands.forEach { it.applyTo(buffer) }
    }
}
