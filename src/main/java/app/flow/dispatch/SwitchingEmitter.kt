package app.flow.dispatch

import abort.CollectionAbortedException

import animation.AnimateOffsetTask

import app.chat.messages.MessageRepository

import arrays.PackedList

import collections.IndexedEntry
import collections.itemOrNull
import collections.listOfParts
import collections.toItemList

import com.pririnor.pririnor_sdk.datasource.database.models.AttachmentDb
import com.pririnor.pririnor_sdk.datasource.database.models.MessageDb

import common.ConnectionRequest

import coroutines.Launcher
import coroutines.TaskScope

import flow.Collector

import geometry.PackedOffset
import geometry.packed

import graphics.ColorValue
import graphics.packed

import interaction.DragCanceled
import interaction.DragEnd
import interaction.DragStart
import interaction.FocusGained
import interaction.FocusLost
import interaction.HoverEnd
import interaction.HoverStart
import interaction.PressCanceled
import interaction.PressEnd
import interaction.PressStart
import interaction.UiInteraction
import interaction.gained
import interaction.start

import io.realm.kotlin.notifications.ResultsChange

import java.util.ArrayList
import java.util.regex.Pattern

import kotlin.jvm.internal.Ref

import model.DownloadItem
import model.DownloadRequest
import model.DownloadState
import model.ItemLocation
import model.ReadState

import motion.Easings
import motion.OffsetAnimator
import motion.TweenAnimation
import motion.currentValue

import prefs.PreferenceSnapshot

import providers.AlphaProvider

import ripple.FadeInTask
import ripple.FadeOutTask
import ripple.HostContainer
import ripple.HostView
import ripple.RippleAlphas
import ripple.RippleIndication
import ripple.RippleSpecs
import ripple.addRipple
import ripple.dragged
import ripple.focused
import ripple.hovered
import ripple.pressed
import ripple.reset

import settings.PreferenceKeys
import settings.StoredValue

import state.InteractionTracker

import time.Timestamp
import time.fromEpoch

import util.joinPath

/**
 * One collector whose behaviour depends on selector. Delegate and target are cast per branch, so a
 * pair that does not fit the selector fails with ClassCastException at the first emit. Any
 * selector outside 0..8 takes the last branch.
 */
class SwitchingEmitter(
    val selector: Int,
    val delegate: Any?,
    val target: Any?,
) : Collector<Any?> {

    override suspend fun emit(value: Any?) {
        when (selector) {
            0 -> {
                (delegate as ConstraintsListener).onConstraintsChanged(target as ConnectionRequest, value as ConstraintsState)
            }
            1 -> {
                try {
                    (delegate as Collector<Any?>).emit(value)
                } catch (e: Throwable) {
                    // Keep the downstream failure before passing it on
                    (target as Ref.ObjectRef<Any?>).element = e
                    throw e
                }
            }
            2 -> {
                if ((delegate as suspend (Any?) -> Boolean)(value)) {
                    (target as Collector<Any?>).emit(value)
                } else {
                    // A rejected value ends the whole collection, and the exception carries this
                    // emitter.
                    throw CollectionAbortedException(this)
                }
            }
            3 -> {
                val ref = target as Ref.IntRef
                val i = ref.element
                ref.element = i + 1
                // The counter is bumped before the check. After Int.MAX_VALUE has been emitted it
                // wraps to Int.MIN_VALUE, so the next value throws instead of emitting a negative
                // index.
                if (i < 0) throw ArithmeticException("Index overflow has happened")
                (delegate as Collector<Any?>).emit(IndexedEntry(i, value))
            }
            4 -> {
                val prefs = value as PreferenceSnapshot
                // A null preference is passed on as StoredValue(null) rather than skipped.
                val s = prefs.get(PreferenceKeys.storedValue) as String?
                (delegate as Collector<Any?>).emit(StoredValue(s))
            }
            5 -> {
                val event = value as UiInteraction
                val isSignal = event is HoverStart || event is FocusGained || event is PressStart
                val em = delegate as PackedList
                // Start events are kept, and each end or cancel removes the start it refers to.
                // Any other event changes nothing but still republishes the mask.
                if (isSignal) {
                    em.add(event)
                } else if (event is HoverEnd) {
                    em.remove(event.start)
                } else if (event is FocusLost) {
                    em.remove(event.gained)
                } else if (event is PressEnd) {
                    em.remove(event.press)
                } else if (event is PressCanceled) {
                    em.remove(event.press)
                }
                // 1 = focused, 2 = hovered, 4 = pressed
                var mask = 0
                // The mask is rebuilt from every start still held, so overlapping states combine.
                // A hover plus a press gives 2 or 4 = 6, and ending one of two presses keeps bit
                // 4.
                for (i in 0 until em.size) {
                    when (em.items[i]) {
                        is HoverStart -> mask = mask or 2
                        is FocusGained -> mask = mask or 1
                        is PressStart -> mask = mask or 4
                    }
                }
                (target as InteractionTracker).flags.set(mask)
            }
            6 -> {
                val remote = (value as PackedOffset).packed
                val anim = delegate as OffsetAnimator
                val local = (anim.currentValue() as PackedOffset).packed
                // 9205357640488583168L packs two NaN floats
                val sameAxis = local and 9223372034707292159L == 9205357640488583168L
                val remoteAxis = remote and 9223372034707292159L == 9205357640488583168L
                val localOn = local and 0xffffffffL
                val remoteOn = remote and 0xffffffffL
                val onscreen = Float.fromBits(localOn.toInt()) != Float.fromBits(remoteOn.toInt())
                // Animate only when neither offset is the NaN pair and the low 32-bit halves
                // differ. A change in the high half alone, or an unset offset on either side,
                // snaps straight to the new value.
                if (!sameAxis && !remoteAxis && onscreen) {
                    Launcher.launch(target as TaskScope, null, null, AnimateOffsetTask(anim, remote, null), 3)
                } else {
                    anim.snapTo(PackedOffset(remote))
                }
            }
            7 -> {
                val out = ArrayList<DownloadItem>()
                val batch = value as List<MessageDb>
                for (record in batch.toItemList()) {
                    val repo = target as MessageRepository
                    val tcp = repo.settings
                    val messageId = record.c().toString()
                    // A missing chat id becomes 0.
                    val chatId = record.e() ?: 0L
                    val statusCode = record.d()
                    // first throws NoSuchElementException when no entry has this code, which fails
                    // the whole batch rather than this record. The same holds for the lookups
                    // below.
                    val statusEnum = ReadState.values().first { it.code == statusCode }
                    val actionCode = record.f()
                    val actionEnum = DownloadState.values().first { it.code == actionCode }
                    // Strip zero-width characters from the text
                    val body = record.g()?.let { text ->
                        Pattern.compile("[\u200b-\u200d\ufeff]").matcher(text).replaceAll("")
                    }
                    val originCode = record.h()
                    val originEnum = ItemLocation.values().first { it.code == originCode }
                    val stamp = Timestamp.fromEpoch(record.b(), 0L)

                    val mediaList = ArrayList<DownloadRequest>()
                    for (media in record.a() as Iterable<AttachmentDb>) {
                        val mediaStatusCode = media.f()
                        val mediaStatus = DownloadState.values().first { it.code == mediaStatusCode }
                        // Only SENT and DELIVERED attachments get the base URL joined in front.
                        // Any other state keeps the stored value as it is.
                        val mediaUrl = if (
                            mediaStatus != DownloadState.SENT && mediaStatus != DownloadState.DELIVERED
                        ) {
                            media.c()
                        } else {
                            joinPath(listOfParts(tcp.storageHost, media.c()))
                        }
                        mediaList.add(
                            DownloadRequest(
                                media.e(),
                                media.b(),
                                media.a(),
                                mediaUrl,
                                media.d(),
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
                (delegate as Collector<Any?>).emit(out)
            }
            8 -> {
                val signal = value as UiInteraction
                val indication = delegate as RippleIndication
                if (signal is PressStart) {
                    // A cached container is used first, then an existing HostContainer child of
                    // the parent, and only then a new one. This way a parent ends up with a single
                    // shared container.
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
                    // An indication that already has a host keeps it. Otherwise spare hosts are
                    // taken before a host is created or recycled.
                    val labelSlot = pool.byIndication[indication]
                    val label: HostView
                    if (labelSlot != null) {
                        label = labelSlot
                    } else {
                        label = cluster.spareHosts.removeFirstOrNull()
                            ?: run {
                                // Create a new host while below the limit, otherwise recycle the next one in turn
                                val host = if (cluster.nextIndex > cluster.hosts.lastIndex) {
                                    HostView(cluster.context).also {
                                        cluster.addView(it)
                                        cluster.hosts.add(it)
                                    }
                                } else {
                                    // The previous owner is detached first: its hostState is
                                    // cleared and both map entries are dropped before reset. This
                                    // keeps either map from pointing at a host that now serves
                                    // another indication.
                                    cluster.hosts[cluster.nextIndex].also { recycled ->
                                        pool.byHost[recycled]?.let { last ->
                                            last.hostState.setValue(null)
                                            pool.byIndication[last]?.let { pool.byHost.remove(it) }
                                            pool.byIndication.remove(last)
                                            recycled.reset()
                                        }
                                    }
                                }
                                // Hosts are handed out round-robin over 0 until maxHosts. With
                                // maxHosts = 4 the index runs 0, 1, 2, 3, 0, so once four hosts
                                // exist every further allocation recycles them in the same order.
                                if (cluster.nextIndex < cluster.maxHosts - 1) cluster.nextIndex++ else cluster.nextIndex = 0
                                host
                            }
                        // Both maps are updated together so lookups work from either side.
                        pool.byIndication[indication] = label
                        pool.byHost[label] = indication
                    }

                    val id = indication.size
                    val text = indication.radius
                    val hidden = (indication.colorState.getValue() as ColorValue).packed
                    val alpha = (indication.alphaState.getValue() as RippleAlphas).pressed
                    val belowBar = indication.onInvalidate
                    label.addRipple(signal, indication.bounded, id, text, hidden, alpha, belowBar)
                    // Recorded so that PressEnd and PressCanceled remove the ripple from the host
                    // that drew it.
                    indication.hostState.setValue(label)
                } else if (signal is PressEnd) {
                    (indication.hostState.getValue() as HostView?)?.removeRipple()
                } else if (signal is PressCanceled) {
                    (indication.hostState.getValue() as HostView?)?.removeRipple()
                } else {
                    val layer = indication.stateLayer
                    val order = layer.interactions
                    // Only hover, focus and drag events change the stack. Any other event returns
                    // without touching the layer.
                    when (signal) {
                        is HoverStart -> order.add(signal)
                        is HoverEnd -> order.remove(signal.start)
                        is FocusGained -> order.add(signal)
                        is FocusLost -> order.remove(signal.gained)
                        is DragStart -> order.add(signal)
                        is DragEnd -> order.remove(signal.start)
                        is DragCanceled -> order.remove(signal.start)
                        else -> return
                    }

                    // The most recent interaction still held decides the layer. If it is already
                    // current, nothing animates.
                    val top = order.lastOrNull()
                    if (top == layer.current) return

                    val scope = target as TaskScope
                    if (top != null) {
                        val width = (layer.alphaProvider as AlphaProvider).invoke() as RippleAlphas
                        val to: Float
                        if (top is HoverStart) {
                            to = width.hovered
                        } else if (top is FocusGained) {
                            to = width.focused
                        } else if (top is DragStart) {
                            to = width.dragged
                        } else {
                            to = 0.0f
                        }
                        var spec = RippleSpecs.defaultTween
                        // Hover keeps the default tween, while focus and drag fade in over 45.
                        if (top !is HoverStart) {
                            if (top is FocusGained) {
                                spec = TweenAnimation(45, Easings.baseEasing, 2)
                            } else if (top is DragStart) {
                                spec = TweenAnimation(45, Easings.baseEasing, 2)
                            }
                        }
                        Launcher.launch(scope, null, null, FadeInTask(layer, to, spec, null), 3)
                    } else {
                        // Only a finished drag fades out with its own timing
                        var spec = RippleSpecs.defaultTween
                        if (layer.current !is HoverStart && layer.current !is FocusGained && layer.current is DragStart) {
                            spec = TweenAnimation(150, Easings.baseEasing, 2)
                        }
                        Launcher.launch(scope, null, null, FadeOutTask(layer, spec, null), 3)
                    }
                    // Updated after launching so the next event compares against this top. It
                    // becomes null once every interaction has ended.
                    layer.current = top
                }
            }
            else -> {
                val ids = value as List<Number>
                val resolved = ArrayList<DownloadItem>()
                // Ids for which itemOrNull yields null are skipped, and the list is emitted even
                // when it is empty.
                for (number in ids) {
                    itemOrNull(number.toInt(), target as List<*>)?.let { resolved.add(it as DownloadItem) }
                }
                (delegate as Collector<Any?>).emit(resolved)
            }
        }
    }
}
