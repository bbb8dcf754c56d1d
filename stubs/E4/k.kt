// Stands for Compose's Android font loader (internal there).
package E4

internal typealias k = androidx.compose.ui.text.font.AndroidFontLoader
