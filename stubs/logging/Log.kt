// Stands for Napier's info call (io.github.aakira.napier.Napier.i) under another name.
package logging

import io.github.aakira.napier.Napier

fun log(message: String, tag: String) = Napier.i(message, tag = tag)
