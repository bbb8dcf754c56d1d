// Stands for Compose UI's platform locals and AccessibilityManager.
package platform

import androidx.compose.ui.platform.AccessibilityManager
import androidx.compose.ui.platform.LocalAccessibilityManager
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.LocalView

typealias AccessibilityHelper = AccessibilityManager

object AndroidLocals {
    val view = LocalView
    val configuration = LocalConfiguration
    val context = LocalContext
}

object Locals {
    val density = LocalDensity
    val layoutDirection = LocalLayoutDirection
    val accessibility = LocalAccessibilityManager
}
