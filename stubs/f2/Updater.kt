// Stands for the Int form of Compose's Updater.set.
package f2

import androidx.compose.runtime.Composer

object b_2 {
    fun <T> u(value: Int, composer: Composer, hash: Int, block: T.(Int) -> Unit) {
        composer.updateRememberedValue(value)
        composer.apply(hash, block)
    }
}
