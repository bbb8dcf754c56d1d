// Stands for the sp extension, as a packed TextUnit.
package com.google.android.gms.internal.measurement

import androidx.compose.ui.unit.sp

object I1_2 {
    fun G(value: Int) = value.sp.packedValue
}
