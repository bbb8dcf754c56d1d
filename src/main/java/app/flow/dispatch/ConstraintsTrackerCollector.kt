package app.flow.dispatch

import androidx.work.impl.constraints.OnConstraintsStateChangedListener
import androidx.work.impl.constraints.WorkConstraintsTracker
import androidx.work.impl.model.WorkSpec

internal class ConstraintsTrackerCollector(private val controller: WorkConstraintsTracker,
                                           private val request: WorkSpec,
                                           private val listener: OnConstraintsStateChangedListener
) {
    suspend fun run() {
        // One flow per tracker that applies to the request, combined (first unmet state, else met),
        // each distinct state collected by the listener.
        // collect suspends until the combined flow completes or the surrounding job is cancelled.
        controller.track(request)
            .collect(SwitchingEmitter(0, listener, request))
    }
}
