package app.flow.dispatch

import constraints.ConstraintStateProducer
import flows.CombinedFlow
import kotlinx.coroutines.channels.BufferOverflow
import model.ConnectionRequest
import kotlin.coroutines.EmptyCoroutineContext

internal class ConstraintsTrackerCollector(private val controller: ConstraintsController,
                                           private val request: ConnectionRequest,
                                           private val listener: ConstraintsListener
) {
    suspend fun run() {
        // One flow per tracker that applies to the request, combined and collected by the listener
        val flows = controller.trackers.filter { it.hasConstraint(request) }.map { tracker ->
            Ca.c_2(ConstraintStateProducer(tracker, null), EmptyCoroutineContext, -2, BufferOverflow.SUSPEND)
        }
        // collect suspends until the combined flow completes or the surrounding job is cancelled.
        Ca.m_2.h(CombinedFlow(1, flows.toList().toTypedArray()))
            .collect(ConstraintsTrackerListener(0, listener, request))
    }
}
