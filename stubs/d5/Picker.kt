// The attachment picker's own helpers under an R8 holder's name: v makes a cache file for a camera
// picture and returns its FileProvider Uri; j draws an option's label.
package d5

import T.call
import android.content.Context
import android.net.Uri
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.core.content.FileProvider
import java.io.File

object a_2 {
    fun v(context: Context): Uri {
        val file = File.createTempFile("camera_", ".jpg", context.cacheDir)
        return FileProvider.getUriForFile(context, context.packageName + ".provider", file)
    }

    fun j(option: String, composer: Composer, changed: Int) = composer.call { Text(option) }
}
