/*
 * Adapts a two-argument call to one of three actions chosen by kind. These are hosting a
 * ComposableLambda payload inside a Material surface, forwarding a DownloadItem and DpOffset to a
 * Function2 payload, or showing a snackbar host for a SnackbarHostState payload. The composable
 * kinds take the composer first and the change bits second.
 */
package app.chat2

import androidx.compose.runtime.Composer
import model.DownloadItem
import androidx.compose.ui.unit.DpOffset
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.material3.SnackbarHostState
import material.Material

internal class LambdaWrapper(
    val kind: Int,
    val payload: Any?
) : (Any?, Any?) -> Any {
    override fun invoke(first: Any?, second: Any?): Any {
        when (kind) {
            0 -> {
                val composer = first as Composer
                // Recomposition is skipped when nothing changed and the composer allows it.
                if (((second as Number).toInt() and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    Material.surface(null, null, 0L, 0L, 0.0f, 0.0f, payload as ComposableLambda, composer, 0, 127)
                }
            }
            1 -> {
                val target = first as DownloadItem
                val packed = (second as DpOffset).packedValue
                // A fresh DpOffset is built from the packed field of the argument before the payload
                // receives it.
                val value = DpOffset(packed)
                (payload as Function2<Any?, Any?, Any?>).invoke(target, value)
            }
            else -> {
                val composer = first as Composer
                // As in kind 0, skipping needs the low two bits of the change value to equal 2;
                // for example, 2 may skip while 3 recomposes.
                if (((second as Number).toInt() and 3) == 2 && composer.skipping) {
                    composer.skipToGroupEnd()
                } else {
                    Material.snackbarHost(payload as SnackbarHostState, null, null, composer, 6)
                }
            }
        }
        return Unit
    }
}
