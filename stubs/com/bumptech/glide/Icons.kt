// Getters of material icons under R8 holders' names: c_2 the download arrow (and c_2.a foundation's
// Canvas), e_2 the close cross.
package com.bumptech.glide

import androidx.compose.foundation.Canvas
import androidx.compose.material.icons.Icons
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.drawscope.DrawScope
import T.call
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.KeyboardArrowDown

object c_2 {
    fun x() = Icons.Filled.KeyboardArrowDown

    /** foundation's Canvas. */
    fun a(modifier: Modifier, onDraw: Function1<*, *>, composer: Composer, changed: Int) = composer.call { Canvas(modifier, onDraw as DrawScope.() -> Unit) }
}

object e_2 {
    fun x() = Icons.Filled.Close
}
