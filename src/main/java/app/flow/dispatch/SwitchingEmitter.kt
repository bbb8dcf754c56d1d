/*
 * A single FlowCollector that runs one of ten behaviours, chosen by the fixed selector, for each
 * emitted value: forwarding to WorkManager constraint listeners, error capture, predicate-gated
 * forwarding, indexing, preference reading, interaction tracking, offset animation,
 * message-to-download mapping, ripple and state-layer handling, and index lookup. The
 * constructor's delegate and target are untyped and are cast afresh on every emit, so their real
 * types must match what the selected branch expects. Branches that forward call emit on the
 * delegate or target collector, so downstream suspension and exceptions pass straight back to the
 * upstream flow.
 */
package app.flow.dispatch


import animation.AnimateOffsetTask

import app.chat.messages.MessageRepository

import arrays.PackedList

import collections.itemOrNull
import collections.listOfParts
import collections.toItemList

import com.pririnor.pririnor_sdk.datasource.database.models.MessageDb


import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch


import androidx.compose.ui.geometry.Offset

import androidx.compose.ui.graphics.Color

import androidx.compose.foundation.interaction.DragInteraction
import androidx.compose.foundation.interaction.FocusInteraction
import androidx.compose.foundation.interaction.HoverInteraction
import androidx.compose.foundation.interaction.Interaction
import androidx.compose.foundation.interaction.PressInteraction

import io.realm.kotlin.notifications.ResultsChange

import java.util.ArrayList
import java.util.regex.Pattern

import kotlin.jvm.internal.Ref

import model.DownloadItem
import model.DownloadRequest
import model.DownloadState
import model.ItemLocation
import model.ReadState

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector2D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween



import ripple.FadeInTask
import ripple.FadeOutTask
import ripple.HostContainer
import ripple.HostView
import androidx.compose.material.ripple.RippleAlpha
import ripple.RippleIndication
import ripple.RippleSpecs
import ripple.addRipple
import ripple.reset

import settings.PreferenceKeys
import settings.StoredValue

import state.InteractionTracker

import kotlinx.datetime.Instant

import util.joinPath
import androidx.datastore.preferences.core.Preferences
import androidx.work.impl.constraints.ConstraintsState
import androidx.work.impl.constraints.OnConstraintsStateChangedListener
import androidx.work.impl.model.WorkSpec
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.internal.AbortFlowException

class SwitchingEmitter(
    val selector: Int,
    val delegate: Any?,
    val target: Any?,
) : FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        when (selector) {
            0 -> {
                (delegate as OnConstraintsStateChangedListener).onConstraintsStateChanged(target as WorkSpec, value as ConstraintsState)
            }
            1 -> {
                try {
                    (delegate as FlowCollector<Any?>).emit(value)
                } catch (e: Throwable) {
                    // Keep the downstream failure before passing it on
                    (target as Ref.ObjectRef<Any?>).element = e
                    // Rethrowing after storing the error lets the upstream flow still see the
                    // failure while the caller can later tell that it came from downstream.
                    throw e
                }
            }
            2 -> {
                // Acts like takeWhile: values pass while the predicate holds, and the first false
                // one stops collection by throwing AbortFlowException that carries this collector
                // as its owner.
                if ((delegate as suspend (Any?) -> Boolean)(value)) {
                    (target as FlowCollector<Any?>).emit(value)
                } else {
                    throw AbortFlowException(this)
                }
            }
            3 -> {
                // The counter is read and advanced before the check, so an index of Int.MAX_VALUE
                // is still emitted, and only the next value, whose index has wrapped to
                // Int.MIN_VALUE, throws.
                val ref = target as Ref.IntRef
                val i = ref.element
                ref.element = i + 1
                if (i < 0) throw ArithmeticException("Index overflow has happened")
                (delegate as FlowCollector<Any?>).emit(IndexedValue(i, value))
            }
            4 -> {
                val prefs = value as Preferences
                // Preferences.get gives null when the key has never been stored, so StoredValue
                // then gets null.
                val s = prefs.get(PreferenceKeys.storedValue) as String?
                (delegate as FlowCollector<Any?>).emit(StoredValue(s))
            }
            5 -> {
                val event = value as Interaction
                val isSignal = event is HoverInteraction.Enter || event is FocusInteraction.Focus || event is PressInteraction.Press
                // The list holds the interactions that are still active; each end event removes
                // the start event it refers to, so a start stays counted until its matching end
                // arrives.
                val em = delegate as PackedList
                if (isSignal) {
                    em.add(event)
                } else if (event is HoverInteraction.Exit) {
                    em.remove(event.enter)
                } else if (event is FocusInteraction.Unfocus) {
                    em.remove(event.focus)
                } else if (event is PressInteraction.Release) {
                    em.remove(event.press)
                } else if (event is PressInteraction.Cancel) {
                    em.remove(event.press)
                }
                // 1 = focused, 2 = hovered, 4 = pressed
                var mask = 0
                for (i in 0 until em.size) {
                    // The mask is rebuilt from the whole list on every event, so hover plus press
                    // gives 2 or 4 = 6, and releasing the press leaves 2.
                    when (em.items[i]) {
                        is HoverInteraction.Enter -> mask = mask or 2
                        is FocusInteraction.Focus -> mask = mask or 1
                        is PressInteraction.Press -> mask = mask or 4
                    }
                }
                (target as InteractionTracker).flags.set(mask)
            }
            6 -> {
                val remote = (value as Offset).packedValue
                val anim = delegate as Animatable<Offset, AnimationVector2D>
                val local = anim.value.packedValue
                // 9205357640488583168L packs two NaN floats
                val sameAxis = local and 9223372034707292159L == 9205357640488583168L
                val remoteAxis = remote and 9223372034707292159L == 9205357640488583168L
                val localOn = local and 0xffffffffL
                val remoteOn = remote and 0xffffffffL
                // Only the low 32 bits of each packed value are compared, so a change only in the
                // high half also snaps; a NaN there compares unequal and so does not block the
                // animation.
                val onscreen = Float.fromBits(localOn.toInt()) != Float.fromBits(remoteOn.toInt())
                if (!sameAxis && !remoteAxis && onscreen) {
                    (target as CoroutineScope).launch(block = AnimateOffsetTask(anim, remote, null))
                } else {
                    anim.snapTo(Offset(remote))
                }
            }
            7 -> {
                val out = ArrayList<DownloadItem>()
                val batch = value as List<MessageDb>
                for (record in batch.toItemList()) {
                    val repo = target as MessageRepository
                    val tcp = repo.settings
                    val messageId = record.id.toString()
                    // A record without realId gets chat id 0.
                    val chatId = record.realId ?: 0L
                    val statusCode = record.read
                    // first throws NoSuchElementException when no constant has the stored code,
                    // which fails the whole batch.
                    val statusEnum = ReadState.values().first { it.code == statusCode }
                    val actionCode = record.status
                    val actionEnum = DownloadState.values().first { it.code == actionCode }
                    // Strip zero-width characters from the text
                    val body = record.text?.let { text ->
                        Pattern.compile("[\u200b-\u200d\ufeff]").matcher(text).replaceAll("")
                    }
                    val originCode = record.type
                    val originEnum = ItemLocation.values().first { it.code == originCode }
                    // The date is whole epoch seconds, so the nanosecond part is always 0.
                    val stamp = Instant.fromEpochSeconds(record.date.toLong(), 0L)

                    val mediaList = ArrayList<DownloadRequest>()
                    for (media in record.attachments) {
                        val mediaStatusCode = media.status
                        val mediaStatus = DownloadState.values().first { it.code == mediaStatusCode }
                        // Only SENT or DELIVERED attachments get their link prefixed with the
                        // settings' storage host; any other status keeps the link exactly as
                        // stored.
                        val mediaUrl = if (
                            mediaStatus != DownloadState.SENT && mediaStatus != DownloadState.DELIVERED
                        ) {
                            media.link
                        } else {
                            joinPath(listOfParts(tcp.storageHost, media.link))
                        }
                        mediaList.add(
                            DownloadRequest(
                                media.realId,
                                media.fileSize,
                                media.contentType,
                                mediaUrl,
                                media.originalFileName,
                                mediaStatus
                            )
                        )
                    }
                    out.add(
                        DownloadItem(
                            messageId,
                            chatId,
                            statusEnum,
                            actionEnum,
                            body,
                            originEnum,
                            stamp,
                            mediaList
                        )
                    )
                }
                (delegate as FlowCollector<Any?>).emit(out)
            }
            // A press draws a ripple in a pooled HostView; release and cancel remove it; hover,
            // focus and drag update a separate state layer that fades in or out.
            8 -> {
                val signal = value as Interaction
                val indication = delegate as RippleIndication
                if (signal is PressInteraction.Press) {
                    // The HostContainer is looked up once in the parent view, created and attached
                    // only if absent, then cached on the indication so later presses skip the
                    // search.
                    var cluster = indication.container
                    if (cluster == null) {
                        val parent = indication.parentView
                        var found: HostContainer? = null
                        for (idx in 0 until parent.childCount) {
                            val child = parent.getChildAt(idx)
                            if (child is HostContainer) {
                                found = child
                                break
                            }
                        }
                        cluster = found ?: HostContainer(parent.context).also {
                            parent.addView(it)
                        }
                        indication.container = cluster
                    }
                    val pool = cluster.hostMap
                    // byIndication and byHost are kept as mirror maps, so every change below
                    // updates both to keep them consistent.
                    val labelSlot = pool.byIndication[indication]
                    val label: HostView
                    if (labelSlot != null) {
                        label = labelSlot
                    } else {
                        // Order of choice: the host already bound to this indication, then a spare
                        // host, then a new host, and only when none of those exists, the oldest
                        // slot in turn.
                        label = cluster.spareHosts.removeFirstOrNull()
                            ?: run {
                                // Create a new host while below the limit, otherwise recycle the next one in turn
                                val host = if (cluster.nextIndex > cluster.hosts.lastIndex) {
                                    HostView(cluster.context).also {
                                        cluster.addView(it)
                                        cluster.hosts.add(it)
                                    }
                                } else {
                                    // Recycling unbinds the host's previous indication, clearing
                                    // its recorded host so its later release finds nothing,
                                    // dropping both map entries and resetting the view before
                                    // reuse.
                                    cluster.hosts[cluster.nextIndex].also { recycled ->
                                        pool.byHost[recycled]?.let { last ->
                                            last.hostState.setValue(null)
                                            pool.byIndication[last]?.let { pool.byHost.remove(it) }
                                            pool.byIndication.remove(last)
                                            recycled.reset()
                                        }
                                    }
                                }
                                // nextIndex cycles from 0 to maxHosts - 1 and wraps; with maxHosts
                                // 3 the slots run 0, 1, 2, 0, and so on.
                                if (cluster.nextIndex < cluster.maxHosts - 1) cluster.nextIndex++ else cluster.nextIndex = 0
                                host
                            }
                        pool.byIndication[indication] = label
                        pool.byHost[label] = indication
                    }

                    val id = indication.size
                    val text = indication.radius
                    // The colour is passed as its packed value, read from state at press time, so
                    // later colour changes do not alter this ripple.
                    val hidden = (indication.colorState.getValue() as Color).value.toLong()
                    val alpha = (indication.alphaState.getValue() as RippleAlpha).pressedAlpha
                    val belowBar = indication.onInvalidate
                    label.addRipple(signal, indication.bounded, id, text, hidden, alpha, belowBar)
                    // Recorded so that PressInteraction.Release and PressInteraction.Cancel remove the ripple from the host
                    // that drew it.
                    indication.hostState.setValue(label)
                } else if (signal is PressInteraction.Release) {
                    (indication.hostState.getValue() as HostView?)?.removeRipple()
                } else if (signal is PressInteraction.Cancel) {
                    (indication.hostState.getValue() as HostView?)?.removeRipple()
                } else {
                    val layer = indication.stateLayer
                    // The list keeps its order of arrival, so its last element is the most recent
                    // interaction still active.
                    val order = layer.interactions
                    when (signal) {
                        is HoverInteraction.Enter -> order.add(signal)
                        is HoverInteraction.Exit -> order.remove(signal.enter)
                        is FocusInteraction.Focus -> order.add(signal)
                        is FocusInteraction.Unfocus -> order.remove(signal.focus)
                        is DragInteraction.Start -> order.add(signal)
                        is DragInteraction.Stop -> order.remove(signal.start)
                        is DragInteraction.Cancel -> order.remove(signal.start)
                        else -> return
                    }

                    val top = order.lastOrNull()
                    // If the topmost interaction is unchanged, for example when an older one ends
                    // beneath a newer one, no animation is started.
                    if (top == layer.current) return

                    val scope = target as CoroutineScope
                    if (top != null) {
                        // The alpha provider is invoked on each change, so the current alpha
                        // values are used.
                        val width = layer.alphaProvider.invoke()
                        val to: Float
                        if (top is HoverInteraction.Enter) {
                            to = width.hoveredAlpha
                        } else if (top is FocusInteraction.Focus) {
                            to = width.focusedAlpha
                        } else if (top is DragInteraction.Start) {
                            to = width.draggedAlpha
                        } else {
                            to = 0.0f
                        }
                        var spec = RippleSpecs.defaultTween
                        // Hover keeps the default tween, while focus and drag fade in over 45 ms.
                        if (top !is HoverInteraction.Enter) {
                            if (top is FocusInteraction.Focus) {
                                spec = tween(45, easing = FastOutSlowInEasing)
                            } else if (top is DragInteraction.Start) {
                                spec = tween(45, easing = FastOutSlowInEasing)
                            }
                        }
                        scope.launch(block = FadeInTask(layer, to, spec, null))
                    } else {
                        // Only a finished drag fades out with its own timing
                        var spec = RippleSpecs.defaultTween
                        // The outgoing interaction is judged by layer.current, which still holds
                        // the previous top until it is updated below.
                        if (layer.current !is HoverInteraction.Enter && layer.current !is FocusInteraction.Focus && layer.current is DragInteraction.Start) {
                            spec = tween(150, easing = FastOutSlowInEasing)
                        }
                        scope.launch(block = FadeOutTask(layer, spec, null))
                    }
                    // Updated only after the fade is launched, so the next event compares against
                    // this top.
                    layer.current = top
                }
            }
            else -> {
                // Each number is truncated with toInt and looked up in the target list; indices
                // for which itemOrNull gives null are skipped, so the result can be shorter than
                // the input but keeps its order.
                val ids = value as List<Number>
                val resolved = ArrayList<DownloadItem>()
                for (number in ids) {
                    itemOrNull(number.toInt(), target as List<*>)?.let { resolved.add(it as DownloadItem) }
                }
                (delegate as FlowCollector<Any?>).emit(resolved)
            }
        }
    }
}
