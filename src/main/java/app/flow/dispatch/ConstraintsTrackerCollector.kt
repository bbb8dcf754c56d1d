package app.flow.dispatch

import common.ConnectionRequest

internal class ConstraintsTrackerCollector(private val controller: ConstraintsController,
                                           private val request: ConnectionRequest,
                                           private val listener: ConstraintsListener
) {
    suspend fun run() {
        // One flow per tracker that applies to the request, combined (first unmet state, else met),
        // each distinct state collected by the listener.
        // collect suspends until the combined flow completes or the surrounding job is cancelled.
        controller.track(request)
            .collect(SwitchingEmitter(0, listener, request))
    }
}
