// The tree encoder that collects JSON elements (kotlinx-serialization keeps its own private): tags is
// the tag stack, putElement() puts an element under a tag.
package app.chat

import kotlinx.serialization.json.JsonElement

class TreeEncoder {
    val tags = ArrayList<String>()
    val content = LinkedHashMap<String, JsonElement>()

    fun putElement(element: JsonElement, tag: String) {
        content[tag] = element
    }
}
