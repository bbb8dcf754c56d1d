// Stands for Material3's SheetState; b() is hide().
package Q

import androidx.compose.material3.SheetState

typealias q1_2 = SheetState

suspend fun SheetState.b() = hide()
