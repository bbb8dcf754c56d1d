// Stands for an ActivityResultLauncher of a Uri; Y is launch.
package e

import android.net.Uri
import androidx.activity.result.ActivityResultLauncher

typealias e_2 = ActivityResultLauncher<Uri>

fun ActivityResultLauncher<Uri>.Y(input: Uri) = launch(input)
