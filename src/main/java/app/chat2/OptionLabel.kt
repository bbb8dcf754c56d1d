package app.chat2

import runtime.call
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer

/** Draws an attachment option's label. */
internal fun optionLabel(option: String, composer: Composer, changed: Int) = composer.call { Text(option) }
