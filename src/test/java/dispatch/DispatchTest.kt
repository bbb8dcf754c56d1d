/*
 * Checks what SwitchingEmitter does for several of its kinds, chosen by its first argument,
 * together with a few platform adapters: flow operators, an interaction bitmask, offset animation,
 * shared ripple hosts, WorkManager constraint listening, the Koin scope registry, an asynchronous
 * main handler and MessageWriteTask kinds. seen collects whatever downstream receives and keeps
 * growing across the emits of a test. animated supplies a frame clock so Compose animations
 * advance on Dispatchers.Default. The private until idles the Robolectric main looper while it
 * polls, so work posted there can run.
 */
package dispatch

import android.widget.FrameLayout
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.VectorConverter
import androidx.compose.foundation.interaction.FocusInteraction
import androidx.compose.foundation.interaction.HoverInteraction
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.material.ripple.RippleAlpha
import androidx.compose.runtime.MonotonicFrameClock
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.datastore.preferences.core.preferencesOf
import androidx.work.impl.constraints.ConstraintsState
import androidx.work.impl.constraints.OnConstraintsStateChangedListener
import androidx.work.impl.constraints.WorkConstraintsTracker
import androidx.work.impl.constraints.controllers.ConstraintController
import androidx.work.impl.constraints.trackers.ConstraintTracker
import androidx.work.impl.model.WorkSpec
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import app.connection.ConnectionState
import app.di.ScopeRegistry
import app.flow.dispatch.SwitchingEmitter
import app.flow.dispatch.WorkConstraints
import app.sync.MessageWriteTask
import arrays.PackedList
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.Koin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import ripple.HostContainer
import ripple.RippleIndication
import ripple.Slot
import settings.PreferenceKeys
import settings.StoredValue
import state.InteractionTracker
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.Executors
import kotlin.jvm.internal.Ref

@RunWith(RobolectricTestRunner::class)
class DispatchTest {
    private val seen = ArrayList<Any?>()
    /**
     * Shared sink whose contents later assertions read by position, so the order of emits within a
     * test matters.
     */
    private val downstream = FlowCollector<Any?> { seen.add(it) }

    /** A scope whose frames tick every 16 ms, so Compose animations run in a test. */
    private val animated = CoroutineScope(Dispatchers.Default + object : MonotonicFrameClock {
        // Compose animations need a MonotonicFrameClock in their coroutine context. Delaying 16 ms
        // before each frame lets them advance in real time.
        override suspend fun <R> withFrameNanos(onFrame: (Long) -> R): R {
            delay(16)
            return onFrame(System.nanoTime())
        }
    })

    private fun until(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        // Unlike the until in the client tests, an exception from check propagates here. Each pass
        // also idles the main looper.
        while (!check()) {
            check(System.currentTimeMillis() < end) { "Timed out" }
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
    }

    @Test
    fun flowOperatorsCatchStopAndCount() = runBlocking {
        val failure = IllegalStateException("downstream")
        val error = Ref.ObjectRef<Any?>()
        // Kind 1 rethrows a downstream failure unchanged and also stores it in the ref.
        val thrown = assertThrows(IllegalStateException::class.java) {
            runBlocking { SwitchingEmitter(1, FlowCollector<Any?> { throw failure }, error).emit(1) }
        }
        assertSame(failure, thrown)
        assertSame(failure, error.element)

        val small: suspend (Any?) -> Boolean = { (it as Int) < 3 }
        // Kind 2 passes values while the predicate holds: 1 goes through, while 5 aborts with
        // AbortFlowException, a CancellationException.
        val whileSmall = SwitchingEmitter(2, small, downstream)
        whileSmall.emit(1)
        val abort = assertThrows(CancellationException::class.java) { runBlocking { whileSmall.emit(5) } }
        assertEquals("AbortFlowException", abort.javaClass.simpleName)

        // Kind 3 pairs each value with the IntRef index. Starting at MAX_VALUE - 1, "a" gets
        // MAX_VALUE - 1 and "b" gets MAX_VALUE. The next increment overflows with
        // ArithmeticException, so "c" never reaches seen.
        val index = Ref.IntRef().apply { element = Int.MAX_VALUE - 1 }
        val indexed = SwitchingEmitter(3, downstream, index)
        indexed.emit("a")
        indexed.emit("b")
        assertThrows(ArithmeticException::class.java) { runBlocking { indexed.emit("c") } }
        assertEquals(listOf(1, IndexedValue(Int.MAX_VALUE - 1, "a"), IndexedValue(Int.MAX_VALUE, "b")), seen)

        // Kind 4 turns Preferences into a StoredValue of the storedValue key, or StoredValue(null)
        // when the key is absent.
        SwitchingEmitter(4, downstream, null).emit(preferencesOf(PreferenceKeys.storedValue to "v"))
        SwitchingEmitter(4, downstream, null).emit(preferencesOf())
        assertEquals(listOf(StoredValue("v"), StoredValue(null)), seen.takeLast(2))
    }

    @Test
    fun interactionMaskFollowsStartsAndEnds() = runBlocking {
        val tracker = InteractionTracker()
        // Kind 5 keeps tracker.flags as a bitmask. Tracing the list: hover adds 2, press adds 4
        // (6), release removes it (2), focus adds 1 (3), hover exit leaves 1, unfocus leaves 0.
        val mask = SwitchingEmitter(5, PackedList(), tracker)
        val hover = HoverInteraction.Enter()
        val press = PressInteraction.Press(Offset.Zero)
        val focus = FocusInteraction.Focus()
        val masks = listOf(hover, press, PressInteraction.Release(press), focus, HoverInteraction.Exit(hover), FocusInteraction.Unfocus(focus))
            .map { mask.emit(it); tracker.flags.get() }
        assertEquals(listOf(2, 6, 2, 3, 1, 0), masks)
    }

    @Test
    fun offsetSnapsOrAnimates() = runBlocking {
        val animator = Animatable(Offset(0f, 0f), Offset.VectorConverter)
        // Emitting (5, 0) from the origin sets the value at once, while (5, 9) leaves it in place
        // and animates towards the target. Unspecified is set at once.
        SwitchingEmitter(6, animator, animated).emit(Offset(5f, 0f))
        assertEquals(Offset(5f, 0f), animator.value)
        SwitchingEmitter(6, animator, animated).emit(Offset(5f, 9f))
        assertEquals(Offset(5f, 0f), animator.value)
        until { animator.value == Offset(5f, 9f) }
        SwitchingEmitter(6, animator, animated).emit(Offset.Unspecified)
        assertEquals(Offset.Unspecified, animator.value)
    }

    @Test
    fun ripplesShareHostsRoundRobin() = runBlocking {
        val parent = FrameLayout(RuntimeEnvironment.getApplication())
        val alpha = RippleAlpha(0.1f, 0.2f, 0.3f, 0.4f)
        // Six ripples share one parent view, so they compete for the same host container.
        val ripples = List(6) { RippleIndication(parent, true, 0L, 10, Slot(Color.Red), Slot(alpha), {}) }
        ripples.forEach { SwitchingEmitter(8, it, animated).emit(PressInteraction.Press(Offset.Zero)) }
        val container = parent.getChildAt(0) as HostContainer
        // One HostContainer child holds at most 5 hosts. The sixth ripple takes host 0 from
        // ripples[0], which is left with none, while ripples[1] keeps host 1.
        assertEquals(1, parent.childCount)
        assertEquals(5, container.hosts.size)
        assertSame(container.hosts[0], ripples[5].hostState.getValue())
        assertNull(ripples[0].hostState.getValue())
        assertSame(container.hosts[1], ripples[1].hostState.getValue())

        // The newest interaction still held decides the layer: the focus again once the hover ends.
        val focus = FocusInteraction.Focus()
        val hover = HoverInteraction.Enter()
        // RippleAlpha's arguments are dragged, focused, hovered and pressed alpha, so focus
        // animates the layer to 0.2 and hover to 0.3.
        SwitchingEmitter(8, ripples[1], animated).emit(focus)
        until { ripples[1].stateLayer.alpha.value == 0.2f }
        SwitchingEmitter(8, ripples[1], animated).emit(hover)
        assertSame(hover, ripples[1].stateLayer.current)
        until { ripples[1].stateLayer.alpha.value == 0.3f }
        SwitchingEmitter(8, ripples[1], animated).emit(HoverInteraction.Exit(hover))
        assertSame(focus, ripples[1].stateLayer.current)
        until { ripples[1].stateLayer.alpha.value == 0.2f }
        // After a pause the alpha must still be 0.2, so no pending animation moves it afterwards.
        Thread.sleep(400)
        assertEquals(0.2f, ripples[1].stateLayer.alpha.value)
        SwitchingEmitter(8, ripples[1], animated).emit(FocusInteraction.Unfocus(focus))
        until { ripples[1].stateLayer.alpha.value == 0f }
        assertNull(ripples[1].stateLayer.current)
    }

    /**
     * A ConstraintTracker whose state the test sets directly. It starts from false, and its
     * tracking hooks do nothing.
     */
    private class Flag(context: android.content.Context) :
        ConstraintTracker<Boolean>(context, WorkManagerTaskExecutor(Executors.newSingleThreadExecutor())) {
        override fun readSystemState() = false
        override fun startTracking() = Unit
        override fun stopTracking() = Unit
    }

    @Test
    fun constraintsReachTheListenerUntilCancelled() {
        val flag = Flag(RuntimeEnvironment.getApplication())
        // Reports reason 7 and counts as constrained while the flag is false.
        val controller = object : ConstraintController<Boolean>(flag) {
            override val reason = 7
            override fun hasConstraint(workSpec: WorkSpec) = true
            override fun isConstrained(value: Boolean) = !value
        }
        val states = CopyOnWriteArrayList<ConstraintsState>()
        val listener = OnConstraintsStateChangedListener { _, state -> states.add(state) }
        // Collects the tracker's state on Dispatchers.Default and hands each change to the
        // listener: first ConstraintsNotMet(7) for the starting false, then ConstraintsMet once
        // the flag turns true.
        val job = WorkConstraints.listenForConstraints(WorkConstraintsTracker(listOf(controller)), WorkSpec("w", "worker"), Dispatchers.Default, listener)
        until { states.size == 1 }
        flag.state = true
        until { states.size == 2 }
        assertEquals(listOf(ConstraintsState.ConstraintsNotMet(7), ConstraintsState.ConstraintsMet), states.toList())
        job.cancel()
        until { job.isCancelled }
        // After cancel, a flag change must not reach the listener. The loop idles the looper so
        // that any stray update would have arrived.
        flag.state = false
        repeat(20) { ShadowLooper.idleMainLooper(); Thread.sleep(10) }
        assertEquals(2, states.size)
    }

    @Test
    fun scopeRegistryKeepsTheRootScope() {
        // A new registry holds exactly one scope, the root, keyed "_root_" in scopeMap.
        val registry = ScopeRegistry(Koin())
        assertSame(registry.rootScope, registry.scopeMap["_root_"])
        assertTrue(registry.rootScope.isRoot)
        assertEquals(setOf("_root_"), registry.scopes.map { it.value }.toSet())
    }

    @Test
    fun theMainHandlerIsAsynchronousOnItsLooper() {
        val looper = android.os.Looper.getMainLooper()
        // Messages sent through this handler are marked asynchronous, so Android sync barriers on
        // the main looper do not hold them back.
        val handler = app.sync.MainHandler.asyncHandler(looper)
        assertSame(looper, handler.looper)
        val message = handler.obtainMessage(1)
        handler.sendMessage(message)
        assertTrue(message.isAsynchronous)
    }

    @Test
    fun writeTaskKindsDropAPostedJobRecycleAndChainListeners() {
        val handler = android.os.Handler(android.os.Looper.getMainLooper())
        var ran = false
        val job = Runnable { ran = true }
        handler.postDelayed(job, 1000)
        // Kind 0 removes the runnable posted on the dispatcher's handler. Advancing 2 s, past its
        // 1 s delay, then runs nothing.
        MessageWriteTask(0, app.sync.LooperDispatcher(handler), job)(null)
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS)
        assertFalse(ran)
        val recycled = mutableListOf<Any>()
        val pool = object : io.ktor.utils.io.pool.ObjectPool<Any> {
            override val capacity = 1
            override fun borrow() = Any()
            override fun recycle(instance: Any) { recycled.add(instance) }
            override fun dispose() {}
        }
        val held = kotlin.jvm.internal.Ref.ObjectRef<Any>().apply { element = pool.borrow() }
        // Kind 2 returns the held object to the pool exactly once.
        MessageWriteTask(2, pool, held)(null)
        assertEquals(listOf(held.element), recycled)
        // The listener sees the state before the job does.
        val seen = mutableListOf<String>()
        // Kind 12 calls the listener first and then the job, both with the same state.
        MessageWriteTask(12, { state: Any? -> seen.add("listener $state") }, { state: ConnectionState -> seen.add("job $state") })(ConnectionState.CONNECTED)
        assertEquals(listOf("listener CONNECTED", "job CONNECTED"), seen)
    }
}
