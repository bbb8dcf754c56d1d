// Stands for foundation's rememberScrollState.
package com.google.android.gms.internal.measurement

import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composer
import T.call

object G1_2 {
    fun D(composer: Composer) = composer.call { rememberScrollState() }
}
