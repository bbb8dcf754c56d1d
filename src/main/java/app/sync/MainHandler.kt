/*
 * Builds Android Handlers whose messages are posted as asynchronous. On API 28 and later it calls
 * the static Handler.createAsync through reflection; on older versions it calls the hidden
 * (Looper, Callback, Boolean) constructor, and falls back to a plain Handler if that constructor
 * is missing. Loading the companion also tries once to wrap an async main-looper handler in a
 * LooperDispatcher.
 */
package app.sync

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer

abstract class MainHandler {
    companion object {
        @JvmField val flags = 0

        @Volatile private var choreographer: Choreographer? = null

        init {
            // runCatching swallows any exception thrown while building the dispatcher, so loading
            // the companion never fails here, and the result is discarded.
            runCatching { LooperDispatcher(asyncHandler(Looper.getMainLooper())) }.getOrNull()
        }

        /** Creates an asynchronous handler for [looper], falling back to a plain one. */
        @JvmStatic fun asyncHandler(looper: Looper): Handler {
            // createAsync exists from API 28, so it is looked up there; null is passed as the
            // receiver because the method is static.
            if (Build.VERSION.SDK_INT >= 28) {
                val handler = Handler::class.java
                    .getDeclaredMethod("createAsync", Looper::class.java)
                    .invoke(null, looper)
                return handler as Handler
            }
            val constructor = try {
                Handler::class.java.getDeclaredConstructor(
                    Looper::class.java, Handler.Callback::class.java,
                    Boolean::class.javaPrimitiveType)
            } catch (e: NoSuchMethodException) {
                // Hidden constructor not available.
                return Handler(looper)
            }
            // The arguments are the looper, no callback, and true to mark the handler's messages
            // as asynchronous.
            return constructor.newInstance(looper, null, true)
        }
    }
}
