// Getters of material icons under R8 holders' names: c_2 the download arrow, e_2 the close cross.
package com.bumptech.glide

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.KeyboardArrowDown

object c_2 {
    fun x() = Icons.Filled.KeyboardArrowDown
}

object e_2 {
    fun x() = Icons.Filled.Close
}
