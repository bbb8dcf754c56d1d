// Stands for WorkManager's WorkSpec, the work whose constraints are tracked.
package common

typealias ConnectionRequest = androidx.work.impl.model.WorkSpec
