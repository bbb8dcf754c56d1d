// Stands for kotlinx-serialization's JsonElement.
package ab

typealias n_2 = kotlinx.serialization.json.JsonElement
