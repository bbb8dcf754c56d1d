/*
 * Runs constraint tracking for one work spec in a new coroutine on the given dispatcher and
 * returns the job that controls it.
 */
package app.flow.dispatch

import androidx.work.Logger
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import androidx.work.impl.constraints.OnConstraintsStateChangedListener
import androidx.work.impl.constraints.WorkConstraintsTracker
import androidx.work.impl.model.WorkSpec

internal object WorkConstraints {
    val TAG: String = Logger.tagWithPrefix("WorkConstraintsTracker")

    fun listenForConstraints(controller: WorkConstraintsTracker, request: WorkSpec, dispatcher: CoroutineDispatcher, listener: OnConstraintsStateChangedListener) : CompletableJob {
        // Cancelling this job stops collection. A plain Job stays active after its child finishes,
        // so it never completes on its own.
        val job = Job()
        CoroutineScope(dispatcher + job).launch { ConstraintsTrackerCollector(controller, request, listener).run() }
        return job
    }
}
