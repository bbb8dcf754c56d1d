// The chat list's key selector under an R8 holder's name: a message is keyed by its local uuid.
package Ca

class l_2(private val kind: Int) : (Any?) -> Any {
    override fun invoke(item: Any?): Any = (item as model.DownloadItem).uuid
}
