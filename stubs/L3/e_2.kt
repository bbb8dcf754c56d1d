// Stands for kotlin.Unit under an R8 holder's name.
package L3

object e_2 {
    val b = Unit
}

/** The chat message under another R8 name. */
typealias h_2 = model.DownloadItem
