// Stands for kotlinx.coroutines job names: u0_2 CompletableJob (a() cancel, m0() complete), t0_2
// Job (a() cancel), N DisposableHandle (a() dispose), C_2.a a CancellationException with a cause, C_2.r a
// context's job, p() its cancellation exception.
package za

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.Job
import kotlinx.coroutines.job
import kotlin.coroutines.cancellation.CancellationException

typealias u0_2 = CompletableJob
typealias t0_2 = Job
typealias N = DisposableHandle

fun Job.a(cause: CancellationException?) = cancel(cause)

fun CompletableJob.m0() = complete()

fun DisposableHandle.a() = dispose()

object C_2 {
    fun a(message: String, cause: Throwable) = CancellationException(message, cause)
    fun r(context: kotlin.coroutines.CoroutineContext) = context.job
}

@OptIn(kotlinx.coroutines.InternalCoroutinesApi::class)
fun Job.p() = getCancellationException()
