// The main-looper dispatcher of kotlinx-coroutines-android (its HandlerContext, which keeps its
// handler private): the smallest dispatcher that posts to the handler it exposes.
package app.sync

import android.os.Handler
import kotlinx.coroutines.CoroutineDispatcher
import kotlin.coroutines.CoroutineContext

class LooperDispatcher(val handler: Handler) : CoroutineDispatcher() {
    override fun dispatch(context: CoroutineContext, block: Runnable) {
        // A refused post drops the block here; HandlerContext cancels the job and hands the block
        // to Dispatchers.IO instead.
        handler.post(block)
    }
}
