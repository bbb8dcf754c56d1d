// Stands for Compose UI's Role (built from its Int) and the semantics id counter's class-init leftover.
package semantics

import androidx.compose.ui.semantics.Role

typealias RoleValue = Role

fun RoleValue(value: Int) = when (value) {
    0 -> Role.Button
    1 -> Role.Checkbox
    2 -> Role.Switch
    3 -> Role.RadioButton
    4 -> Role.Tab
    5 -> Role.Image
    else -> Role.DropdownList
}

object SemanticsIds {
    val counter = Unit
}
