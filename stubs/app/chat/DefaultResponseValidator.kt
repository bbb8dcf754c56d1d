// The client's default response check: with expectSuccess set on the request, a 3xx, 4xx or 5xx
// answer throws Ktor's redirect, client or server response exception.
package app.chat

import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.RedirectResponseException
import io.ktor.client.plugins.ServerResponseException
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText

class DefaultResponseValidator : suspend (HttpResponse) -> Unit {
    override suspend fun invoke(response: HttpResponse) {
        if (!response.call.attributes.getOrNull(io.ktor.client.plugins.ExpectSuccessAttributeKey).let { it ?: false }) return
        val status = response.status.value
        if (status < 300) return
        val text = response.bodyAsText()
        // Codes of 600 and up pass here without an error; Ktor throws a plain ResponseException
        // for them.
        when (status) {
            in 300..399 -> throw RedirectResponseException(response, text)
            in 400..499 -> throw ClientRequestException(response, text)
            in 500..599 -> throw ServerResponseException(response, text)
        }
    }
}
