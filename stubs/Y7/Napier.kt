// Stands for Napier's logger (io.github.aakira.napier): c_2 is Napier under its R8 name, b_2 its LogLevel.
package Y7

import io.github.aakira.napier.LogLevel
import io.github.aakira.napier.Napier

typealias b_2 = LogLevel

object c_2 {
    fun a(message: String, tag: String) = Napier.d(message, tag = tag)

    fun b(message: String, tag: String) = Napier.i(message, tag = tag)

    fun c(priority: LogLevel, tag: String?, throwable: Throwable?, message: String) =
        Napier.log(priority, tag, throwable, message)
}
