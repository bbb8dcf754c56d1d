// The bottom sheet's parts that Material3 keeps to itself: its actions, its body with the scrim and
// the draggable surface, its window, and the anchored-drag helpers.
package app.ui.kit

import android.content.Context
import android.graphics.PixelFormat
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import androidx.compose.animation.core.animate
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.ModalBottomSheetProperties
import androidx.compose.material3.SheetState
import androidx.compose.material3.SheetValue
import androidx.compose.material3.Surface
import androidx.compose.material3.internal.DraggableAnchors
import androidx.compose.material3.internal.anchoredDraggable
import androidx.compose.material3.internal.draggableAnchors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.platform.AbstractComposeView
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.SecureFlagPolicy
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.findViewTreeViewModelStoreOwner
import androidx.lifecycle.setViewTreeLifecycleOwner
import androidx.lifecycle.setViewTreeViewModelStoreOwner
import androidx.savedstate.findViewTreeSavedStateRegistryOwner
import androidx.savedstate.setViewTreeSavedStateRegistryOwner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import graphics.ColorValue
import runtime.call
import java.util.UUID
import kotlin.coroutines.cancellation.CancellationException
import kotlin.math.max

/** 1 hides the sheet and reports the dismiss once hidden; 0 (back or outside) steps an expanded sheet down to half, else hides and dismisses. */
class SheetActions(private val state: SheetState, private val scope: CoroutineScope, private val onDismissRequest: () -> Unit, private val index: Int) : () -> Unit {
    override fun invoke() {
        if (index == 1) {
            if (state.anchoredDraggableState.confirmValueChange(SheetValue.Hidden)) {
                scope.launch { state.hide() }.invokeOnCompletion { if (!state.isVisible) onDismissRequest() }
            }
        } else if (state.currentValue == SheetValue.Expanded && state.hasPartiallyExpandedState) {
            scope.launch { state.partialExpand() }
        } else {
            scope.launch { state.hide() }.invokeOnCompletion { onDismissRequest() }
        }
    }
}

class SheetExpandEffect(private val state: SheetState, continuation: Any?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) = state.show()
}

class ScrimTapHandler(private val onDismissRequest: () -> Unit, continuation: Any?) : suspend (PointerInputScope) -> Unit {
    override suspend fun invoke(scope: PointerInputScope) = scope.detectTapGestures { onDismissRequest() }
}

/** The sheet's body: the scrim, then the surface, dragged between the anchors its height gives. */
class SheetContent(
    private val scrimColor: Long, private val animateToDismiss: Function0<*>, private val sheetState: SheetState, private val modifier: Modifier,
    private val sheetMaxWidth: Float, private val settle: Function1<*, *>, private val shape: Shape, private val containerColor: Long,
    private val contentColor: Long, private val tonalElevation: Float, private val dragHandle: Function2<*, *, *>,
    private val scope: CoroutineScope, private val content: Any,
) : (Composer, Int) -> Unit {
    override fun invoke(composer: Composer, changed: Int) = composer.call {
        BoxWithConstraints(Modifier.fillMaxSize()) {
            val fullHeight = constraints.maxHeight.toFloat()
            ComposeComponents.ExpandableSection(scrimColor, { animateToDismiss() }, sheetState.targetValue != SheetValue.Hidden, currentComposer, 0)
            // settle is never called and no nested-scroll connection is attached: a drag ends in
            // anchoredDraggable's own settle, so reaching Hidden by drag does not call
            // onDismissRequest, and inner scrolling does not move the sheet. Material3 ends the
            // drag with its settle-to-dismiss and lets nested scrolls drag the sheet.
            Surface(
                modifier.align(Alignment.TopCenter).widthIn(max = sheetMaxWidth.dp).fillMaxWidth()
                    .draggableAnchors(sheetState.anchoredDraggableState, Orientation.Vertical) { size, _ ->
                        val anchors = DraggableAnchors {
                            SheetValue.Hidden at fullHeight
                            if (size.height > fullHeight / 2 && !sheetState.skipPartiallyExpanded) SheetValue.PartiallyExpanded at fullHeight / 2f
                            if (size.height != 0) SheetValue.Expanded at max(0f, fullHeight - size.height)
                        }
                        val target = sheetState.anchoredDraggableState.targetValue
                        anchors to if (anchors.hasAnchorFor(target)) target else SheetValue.Hidden
                    }
                    .anchoredDraggable(sheetState.anchoredDraggableState, Orientation.Vertical),
                shape, ColorValue(containerColor), ColorValue(contentColor), tonalElevation.dp,
            ) {
                Column(Modifier.fillMaxWidth()) {
                    // The handle's box has no semantics here; Material3 gives it dismiss, expand
                    // and collapse actions.
                    Box(Modifier.align(Alignment.CenterHorizontally)) { dragHandle.composable()() }
                    content.columnContent()(this)
                }
            }
        }
    }
}

/** The sheet's own window over the app's, composing as a child of the caller; back dismisses it. */
class SheetWindow(private val properties: ModalBottomSheetProperties, private val onDismissRequest: Function0<*>, composeView: View, saveId: UUID) :
    AbstractComposeView(composeView.context) {
    val contentState = mutableStateOf<Any>(Unit)
    var createOnAttach = false
    private val windowManager = composeView.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    private val params = WindowManager.LayoutParams().apply {
        gravity = Gravity.BOTTOM or Gravity.START
        type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL
        width = WindowManager.LayoutParams.MATCH_PARENT
        height = WindowManager.LayoutParams.MATCH_PARENT
        format = PixelFormat.TRANSLUCENT
        token = composeView.applicationWindowToken
        // Only SecureOn sets FLAG_SECURE; with Inherit, Material3's sheet window copies the flag
        // from the caller's window, which this one never does.
        if (properties.securePolicy == SecureFlagPolicy.SecureOn) flags = flags or WindowManager.LayoutParams.FLAG_SECURE
    }

    init {
        id = android.R.id.content
        setViewTreeLifecycleOwner(composeView.findViewTreeLifecycleOwner())
        setViewTreeViewModelStoreOwner(composeView.findViewTreeViewModelStoreOwner())
        setViewTreeSavedStateRegistryOwner(composeView.findViewTreeSavedStateRegistryOwner())
        setTag(androidx.compose.ui.R.id.compose_view_saveable_id_tag, "Popup:$saveId")
    }

    override val shouldCreateCompositionOnAttachedToWindow get() = createOnAttach

    @Composable
    override fun Content() = contentState.value.composable()()

    fun show() = windowManager.addView(this, params)

    fun dismiss() {
        setViewTreeLifecycleOwner(null)
        setViewTreeSavedStateRegistryOwner(null)
        windowManager.removeViewImmediate(this)
    }

    fun superSetLayoutDirection(direction: LayoutDirection) =
        super.setLayoutDirection(if (direction == LayoutDirection.Rtl) View.LAYOUT_DIRECTION_RTL else View.LAYOUT_DIRECTION_LTR)

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK && properties.shouldDismissOnBackPress) {
            // Any back key-up dismisses, even a cancelled one; Material3 first tracks the key-down
            // and skips cancelled events.
            if (event.action == KeyEvent.ACTION_UP) onDismissRequest()
            return true
        }
        return super.dispatchKeyEvent(event)
    }
}

/** Ends an anchored gesture's run without an error. */
class GestureCancelled : CancellationException("gesture cancelled") {
    override fun fillInStackTrace() = this
}

/** Runs block for each new value of inputs, cancelling the run before it. */
@Suppress("UNCHECKED_CAST")
class TapScopeBlock(private val inputs: Function0<*>, private val block: Function2<*, *, *>, continuation: Any?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        var previous: Job? = null
        snapshotFlow { inputs() }.collect { value ->
            previous?.apply {
                cancel(GestureCancelled())
                join()
            }
            previous = scope.launch(start = CoroutineStart.UNDISPATCHED) {
                (block as suspend (Any?) -> Unit)(value)
                scope.cancel(GestureCancelled())
            }
        }
    }
}

/** Animates the offset from where it is to the target's anchor, at the given start velocity. */
class AnimateToBlock(private val state: androidx.compose.foundation.gestures.AnchoredDraggableState<Any?>, private val velocity: Float, continuation: Any?) :
    suspend (androidx.compose.foundation.gestures.AnchoredDragScope, androidx.compose.foundation.gestures.DraggableAnchors<Any?>, Any?) -> Unit {
    override suspend fun invoke(
        scope: androidx.compose.foundation.gestures.AnchoredDragScope, anchors: androidx.compose.foundation.gestures.DraggableAnchors<Any?>, target: Any?,
    ) {
        val position = anchors.positionOf(target)
        if (!position.isNaN()) {
            animate(if (state.offset.isNaN()) 0f else state.offset, position, velocity, state.snapAnimationSpec) { value, speed -> scope.dragTo(value, speed) }
        }
    }
}
