/*
 * Packs sixteen small UI bodies into one Function2 class, chosen by the integer field, and the
 * companion keeps one shared instance for each value 0 to 15. Fields 0 to 14 read their arguments
 * as a Composer and a flags number, then either skip or emit one piece of content: option icons
 * and labels, a circular box around an arrow, close and refresh icons, resend text or a back
 * arrow. Field 15 only casts its arguments. The back-arrow vector lives in the file-level
 * backArrowIcon, so later calls reuse the first one built.
 */
package app.chat2

import androidx.compose.runtime.Composer
import app.download.DownloadItem
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.ui.unit.sp
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.node.ComposeUiNode
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathNode
import androidx.compose.ui.materialize
import androidx.compose.ui.unit.dp
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.size
import material.Material
import runtime.Effects
import keyhash.KeyHashUpdater
import androidx.compose.foundation.layout.maybeCachedBoxMeasurePolicy
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import runtime.call

/** The back arrow's vector, built on first use. */
private var backArrowIcon: ImageVector? = null

/**
 * field never changes after construction, so each instance takes the same branch on every call.
 * Values outside 0 to 14, including negatives, fall to the else branch.
 */
internal class UiLambdas(
    private val field:Int
) :Function2<Any?, Any?, Unit> {
    /**
     * In branches 0 to 14, first must be Composer and second a Number of flags. Other types throw
     * ClassCastException.
     */
    override fun invoke(first: Any?, second: Any?) {
        // The Modifier companion is the empty start of the size and background chains in branches
        // 6 and 14.
        val emptyModifier = Modifier
        when (this.field) {
            // Branches 0, 2 and 4 differ only in the drawable id given to painterResource. Each
            // draws that painter with the Color.Unspecified value as tint, no description and no
            // modifier.
            0 -> {
                first as Composer
                // Branches 0 to 14 skip only when the low two flag bits equal 2 and the composer
                // is skipping. Otherwise they emit content.
                if (((second as Number).toInt() and 3) == 2 && first.skipping) {
                    // Worked example: flags 6 give 6 and 3 equal to 2, so a skipping composer
                    // jumps past the group and keeps its previous output. Flags 0, 1 or 3 never
                    // give 2, so those always emit.
                    first.skipToGroupEnd()
                } else {
                    Material.icon(first.call { painterResource(2131230809) }, null, null, Color.Unspecified.value.toLong(), first, 3120, 4)
                }
            }
            // Branches 1, 3 and 5 pair with 0, 2 and 4. They draw the label for the first, second
            // and third OptionContents entry through optionLabel, so each option uses one icon
            // instance and one label instance from the companion.
            1 -> {
                first as Composer
                if (((second as Number).toInt() and 3) == 2 && first.skipping) {
                    first.skipToGroupEnd()
                } else {
                    optionLabel(OptionContents.first, first, 6)
                }
            }
            2 -> {
                first as Composer
                if (((second as Number).toInt() and 3) == 2 && first.skipping) {
                    first.skipToGroupEnd()
                } else {
                    Material.icon(first.call { painterResource(2131230856) }, null, null, Color.Unspecified.value.toLong(), first, 3120, 4)
                }
            }
            3 -> {
                first as Composer
                if (((second as Number).toInt() and 3) == 2 && first.skipping) {
                    first.skipToGroupEnd()
                } else {
                    optionLabel(OptionContents.second, first, 6)
                }
            }
            4 -> {
                first as Composer
                if (((second as Number).toInt() and 3) == 2 && first.skipping) {
                    first.skipToGroupEnd()
                } else {
                    Material.icon(first.call { painterResource(2131230837) }, null, null, Color.Unspecified.value.toLong(), first, 3120, 4)
                }
            }
            5 -> {
                first as Composer
                if (((second as Number).toInt() and 3) == 2 && first.skipping) {
                    first.skipToGroupEnd()
                } else {
                    optionLabel(OptionContents.third, first, 6)
                }
            }
            6 -> {
                first as Composer
                if (((second as Number).toInt() and 3) == 2 && first.skipping) {
                    first.skipToGroupEnd()
                } else {
                    // Box with a background holding a centered icon
                    val modifier = emptyModifier.size(72f.dp).background(Color(2567308806L), CircleShape)
                    // The box node is emitted by hand. startReusableNode() opens the group, and
                    // endNode() must close it after the icon, or the group stays unbalanced.
                    val measurePolicy = maybeCachedBoxMeasurePolicy(Alignment.Center, false)
                    // The key hash, composition locals and materialized modifier are read before
                    // startReusableNode opens the node group. They are written into the node only
                    // after createNode or useNode has supplied it.
                    val compositeKeyHash = first.compoundKeyHash
                    val localMap = first.currentCompositionLocalMap
                    val materializedModifier = first.materialize(modifier)
                    val nodeFactory = ComposeUiNode.Constructor
                    first.startReusableNode()
                    // While inserting, a new node is created from the factory. Otherwise useNode()
                    // is called.
                    if (first.inserting) {
                        first.createNode(nodeFactory)
                    } else {
                        first.useNode()
                    }
                    Effects.update(first, measurePolicy, ComposeUiNode.SetMeasurePolicy)
                    Effects.update(first, localMap, ComposeUiNode.SetResolvedCompositionLocals)
                    val setKeyHash = ComposeUiNode.SetCompositeKeyHash
                    // The key hash is rewritten only while inserting or when the remembered value differs from the stored
                    // hash.
                    if (first.inserting || first.rememberedValue() != compositeKeyHash) {
                        // When the composer is not inserting and the remembered value already
                        // equals compositeKeyHash, the setter is not called, so a recomposition at
                        // the same key writes no hash.
                        KeyHashUpdater.apply(compositeKeyHash, first, compositeKeyHash, setKeyHash)
                    }
                    Effects.update(first, materializedModifier, ComposeUiNode.SetModifier)
                    // Centered in the 72 dp box, the 24 dp icon leaves (72 − 24) / 2 = 24 dp on
                    // each side.
                    Material.icon(
                        Icons.Filled.KeyboardArrowDown,
                        null,
                        emptyModifier.size(24f.dp),
                        Color.White.value.toLong(),
                        first,
                        3504,
                        0
                    )
                    // Content emitted before this call becomes a child of the box node. Anything
                    // emitted after it would be a sibling of the box instead.
                    first.endNode()
                }
            }
            // Branches 7 and 9 emit the same white Close icon, under the companion names
            // leadingIcon and trailingIcon.
            7 -> {
                first as Composer
                if (((second as Number).toInt() and 3) == 2 && first.skipping) {
                    first.skipToGroupEnd()
                } else {
                    Material.icon(Icons.Filled.Close, null, null, Color.White.value.toLong(), first, 3120, 4)
                }
            }
            // Branch 8 draws the down arrow from branch 6 without the box, tinted red.
            8 -> {
                first as Composer
                if (((second as Number).toInt() and 3) == 2 && first.skipping) {
                    first.skipToGroupEnd()
                } else {
                    Material.icon(Icons.Filled.KeyboardArrowDown, null, null, Color.Red.value.toLong(), first, 3120, 4)
                }
            }
            9 -> {
                first as Composer
                if (((second as Number).toInt() and 3) == 2 && first.skipping) {
                    first.skipToGroupEnd()
                } else {
                    Material.icon(Icons.Filled.Close, null, null, Color.White.value.toLong(), first, 3120, 4)
                }
            }
            // Branches 10 and 12 emit the same literal text in 16 sp semibold with
            // ChatStyle.fontFamily. Branches 11 and 13 emit the same Refresh icon tinted with
            // ChatStyle.iconTint. The companion names them retryLabel, resendLabel, retryIcon and
            // resendIcon.
            10 -> {
                first as Composer
                if (((second as Number).toInt() and 3) == 2 && first.skipping) {
                    first.skipToGroupEnd()
                } else {
                    val fontFamily = ChatStyle.fontFamily
                    val fontWeight = FontWeight.SemiBold
                    // The font size is passed as the packed Long of 16.sp. Size, weight and family
                    // are the only styling set here; the other parameters get zero, false or null.
                    Material.text(
                        "Отправить еще раз",
                        null,
                        0L,
                        16.sp.packedValue,
                        null,
                        fontWeight,
                        fontFamily,
                        0L,
                        null,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        first,
                        1772550,
                        0,
                        130966
                    )
                }
            }
            11 -> {
                first as Composer
                if (((second as Number).toInt() and 3) == 2 && first.skipping) {
                    first.skipToGroupEnd()
                } else {
                    Material.icon(Icons.Filled.Refresh, null, null, ChatStyle.iconTint, first, 3120, 4)
                }
            }
            12 -> {
                first as Composer
                if (((second as Number).toInt() and 3) == 2 && first.skipping) {
                    first.skipToGroupEnd()
                } else {
                    val fontFamily = ChatStyle.fontFamily
                    val fontWeight = FontWeight.SemiBold
                    Material.text(
                        "Отправить еще раз",
                        null,
                        0L,
                        16.sp.packedValue,
                        null,
                        fontWeight,
                        fontFamily,
                        0L,
                        null,
                        null,
                        0L,
                        0,
                        false,
                        0,
                        0,
                        null,
                        null,
                        first,
                        1772550,
                        0,
                        130966
                    )
                }
            }
            13 -> {
                first as Composer
                if (((second as Number).toInt() and 3) == 2 && first.skipping) {
                    first.skipToGroupEnd()
                } else {
                    Material.icon(Icons.Filled.Refresh, null, null, ChatStyle.iconTint, first, 3120, 4)
                }
            }
            // Branch 14 draws a small left-pointing chevron. It is the only branch here that
            // passes a content description.
            14 -> {
                first as Composer
                if (((second as Number).toInt() and 3) == 2 && first.skipping) {
                    first.skipToGroupEnd()
                } else {
                    // The back arrow vector is built once and cached
                    var arrowIcon = backArrowIcon
                    if (arrowIcon == null) {
                        // A 24 dp size on a 24 by 24 viewport maps one path unit to one dp before
                        // the 15 dp modifier below scales the icon. Setting autoMirror to false
                        // keeps the arrow pointing left in right-to-left layouts.
                        val builder = ImageVector.Builder("Filled.ArrowBackIos", 24.0f.dp, 24.0f.dp, 24.0f, 24.0f, autoMirror = false)
                        val fill = SolidColor(Color.Black)
                        // Traced, the path starts at (11.67, 3.87), goes to (9.9, 2.1), then to
                        // the tip at (0, 12). A relative +9.9, +9.9 reaches (9.9, 21.9), and a
                        // relative +1.77, −1.77 reaches (11.67, 20.13). It then goes to the inner
                        // point (3.54, 12), and Close returns to the start, giving a filled
                        // chevron.
                        val nodes = arrayListOf(
                            PathNode.MoveTo(11.67f, 3.87f),
                            PathNode.LineTo(9.9f, 2.1f),
                            PathNode.LineTo(0.0f, 12.0f),
                            PathNode.RelativeLineTo(9.9f, 9.9f),
                            PathNode.RelativeLineTo(1.77f, -1.77f),
                            PathNode.LineTo(3.54f, 12.0f),
                            PathNode.Close,
                        )
                        builder.addPath(nodes, fill = fill)
                        arrowIcon = builder.build()
                        // Because the vector is stored in the file-level var, every instance that
                        // reaches branch 14 shares it.
                        backArrowIcon = arrowIcon
                    }
                    // The description comes from a string resource through first.call, and the
                    // icon is drawn at 15 dp.
                    Material.icon(
                        arrowIcon,
                        first.call { stringResource(2131755045) },
                        emptyModifier.size(15f.dp),
                        0L,
                        first,
                        384,
                        8
                    )
                }
            }
            else -> {
                // Any other field, which in the companion is only 15 from ignoredItemClick, just
                // checks that first is a DownloadItem and second a DpOffset. It throws on a
                // mismatch and emits nothing.
                first as DownloadItem
                second as DpOffset
            }
        }
    }

    /**
     * Each companion instance is created once and holds only its field, so the same object can be
     * passed as content on every recomposition.
     */
    companion object {
        @JvmField val firstOptionIcon = UiLambdas(0)
        @JvmField val firstOptionLabel = UiLambdas(1)
        @JvmField val secondOptionIcon = UiLambdas(2)
        @JvmField val secondOptionLabel = UiLambdas(3)
        @JvmField val thirdOptionIcon = UiLambdas(4)
        @JvmField val thirdOptionLabel = UiLambdas(5)
        @JvmField val boxedIcon = UiLambdas(6)
        @JvmField val leadingIcon = UiLambdas(7)
        @JvmField val highlightedIcon = UiLambdas(8)
        @JvmField val trailingIcon = UiLambdas(9)
        @JvmField val retryLabel = UiLambdas(10)
        @JvmField val retryIcon = UiLambdas(11)
        @JvmField val resendLabel = UiLambdas(12)
        @JvmField val resendIcon = UiLambdas(13)
        @JvmField val backIcon = UiLambdas(14)
        @JvmField val ignoredItemClick = UiLambdas(15)
    }
}
