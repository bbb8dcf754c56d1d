// The tree encoder that collects JSON elements (kotlinx-serialization keeps its own private): a is
// the tag stack, N() puts an element under a tag.
package bb

import kotlinx.serialization.json.JsonElement

class v_2 {
    val a = ArrayList<String>()
    val content = LinkedHashMap<String, JsonElement>()

    fun N(element: JsonElement, tag: String) {
        content[tag] = element
    }
}
