// The body of Updater.set(Int, block) as R8 outlined it: store the key hash, then apply it to the node.
package keyhash

import androidx.compose.runtime.Composer

object KeyHashUpdater {
    /**
     * Unlike Compose's Updater.set(Int, block), which stores and applies only while inserting or
     * when the remembered value differs, this always does both.
     */
    fun <T> apply(hash: Int, composer: Composer, value: Int, block: T.(Int) -> Unit) {
        composer.updateRememberedValue(hash)
        composer.apply(value, block)
    }
}
