/*
 * Holds the chat screen's fixed styling and labels as singletons, each created on first use.
 */
package app.chat2

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily

/** The chat screen's font and the tint of its resend icon (a packed colour). */
internal object ChatStyle {
    val fontFamily: FontFamily = FontFamily.Default
    /**
     * Keeps the colour as its packed value converted to Long, not as a Color object.
     */
    val iconTint = Color(0xFFD32F2F).value.toLong()
}

internal object ChatFonts {
    /**
     * A getter, so it reads ChatStyle.fontFamily again on every access.
     */
    val primary get() = ChatStyle.fontFamily
}

/** Labels of the attachment sheet's options: camera, gallery, file. */
internal object OptionContents {
    const val first = "Сделать фото"
    const val second = "Выбрать изображение"
    const val third = "Выбрать файл"
}

/** The resend row's label and icon, and the same pair in the resend menu item. */
internal object ButtonSingletons {
    /**
     * Both pairs copy UiLambdas values once, when each object is first touched.
     */
    val content = UiLambdas.retryLabel
    val icon = UiLambdas.retryIcon
}

internal object MenuSingletons {
    val itemText = UiLambdas.resendLabel
    val itemIcon = UiLambdas.resendIcon
}
