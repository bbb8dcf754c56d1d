// Stands for Ktor's client events: e is HttpResponseCancelled.
package s8

object a_2 {
    val e = io.ktor.client.utils.HttpResponseCancelled
}
