// Stands for WorkManager's constraint tracking types; onConstraintsChanged is onConstraintsStateChanged.
package app.flow.dispatch

import androidx.work.impl.constraints.OnConstraintsStateChangedListener
import androidx.work.impl.model.WorkSpec

typealias ConstraintsController = androidx.work.impl.constraints.WorkConstraintsTracker
typealias ConstraintsListener = OnConstraintsStateChangedListener
typealias ConstraintsState = androidx.work.impl.constraints.ConstraintsState

fun OnConstraintsStateChangedListener.onConstraintsChanged(spec: WorkSpec, state: ConstraintsState) =
    onConstraintsStateChanged(spec, state)
