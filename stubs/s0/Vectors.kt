// Stands for Compose's ImageVector.Builder (e_2; a adds a path, b() builds) and its path nodes.
package s0

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathNode
import androidx.compose.ui.unit.dp

typealias n_2 = PathNode.MoveTo
typealias m_2 = PathNode.LineTo
typealias u_2 = PathNode.RelativeLineTo

object j_2 {
    val c = PathNode.Close
}

object e_2 {
    operator fun invoke(
        name: String, width: Float, height: Float, viewportWidth: Float, viewportHeight: Float,
        tint: Long, blendMode: Int, autoMirror: Boolean, defaults: Int,
    ) = ImageVector.Builder(name, width.dp, height.dp, viewportWidth, viewportHeight, autoMirror = autoMirror)

    fun a(builder: ImageVector.Builder, nodes: List<PathNode>, fill: Brush) = builder.addPath(nodes, fill = fill)
}

fun ImageVector.Builder.b() = build()
