package app.chat2

import E.b

import kotlinx.coroutines.CoroutineScope

internal class LoadCoroutine(
    val label: E.B_2
) : suspend (CoroutineScope) -> Unit {
    /**
     * Each call builds a new block from label with 0 and null, then hands it to label.b.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        val scrollBlock = E.w_2(label, 0, null)
        label.b(x.d0_2.Default, scrollBlock)
    }
}
