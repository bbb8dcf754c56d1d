// Stands for the boxed TextAlign.
package a1

import androidx.compose.ui.text.style.TextAlign

fun k(value: Int) = TextAlign(value)
