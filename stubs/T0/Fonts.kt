// Stands for Compose's font family resolver and its Android weight interceptor (internal there);
// z_2.a.a(context) is the system's font weight adjustment (API 31).
package T0

import android.content.Context

internal typealias p_2 = androidx.compose.ui.text.font.FontFamilyResolverImpl
internal typealias c_2 = androidx.compose.ui.text.font.AndroidFontResolveInterceptor

object z_2 {
    object a {
        fun a(context: Context): Int = context.resources.configuration.fontWeightAdjustment
    }
}

// FontWeight constants: f Medium, h SemiBold.
object y_2 {
    val f = androidx.compose.ui.text.font.FontWeight.Medium
    val h = androidx.compose.ui.text.font.FontWeight.SemiBold
}
