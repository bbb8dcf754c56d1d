// Foundation's Canvas under an R8 holder's name (c_2.a).
package com.bumptech.glide

import androidx.compose.foundation.Canvas
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.drawscope.DrawScope
import T.call

object c_2 {
    fun a(modifier: Modifier, onDraw: Function1<*, *>, composer: Composer, changed: Int) = composer.call { Canvas(modifier, onDraw as DrawScope.() -> Unit) }
}
