// Stands for Ktor client plugin names: D_2.a the installed-plugins key, C_2 a plugin (i() is
// prepare, a() install), g_2 the default-request builder, t_2 the call validator's configuration
// (c its expectSuccess, a its response validators), P_2.a the request lifecycle's logger (j() is trace).
package g8

import io.ktor.client.HttpClient
import io.ktor.client.plugins.HttpCallValidatorConfig
import io.ktor.client.plugins.HttpClientPlugin
import io.ktor.client.plugins.PLUGIN_INSTALLED_LIST
import io.ktor.client.statement.HttpResponse
import io.ktor.util.logging.KtorSimpleLogger
import io.ktor.util.logging.Logger

typealias C_2 = HttpClientPlugin<*, *>
typealias g_2 = io.ktor.client.plugins.DefaultRequest.DefaultRequestBuilder
typealias t_2 = HttpCallValidatorConfig

object D_2 {
    val a = PLUGIN_INSTALLED_LIST
}

object P_2 {
    val a: Logger = KtorSimpleLogger("io.ktor.client.plugins.HttpRequestLifecycle")
}

fun Logger.j(message: String) = trace(message)

@Suppress("UNCHECKED_CAST")
fun HttpClientPlugin<*, *>.i(block: (Any?) -> Unit): Any = (this as HttpClientPlugin<Any?, Any>).prepare(block)

@Suppress("UNCHECKED_CAST")
fun HttpClientPlugin<*, *>.a(plugin: Any, client: HttpClient) = (this as HttpClientPlugin<Any?, Any>).install(plugin, client)

var HttpCallValidatorConfig.c: Boolean
    get() = expectSuccess
    set(value) {
        expectSuccess = value
    }

val HttpCallValidatorConfig.a get() = responseValidators

/** a0_2.a is the request's socket timeout error. */
object a0_2 {
    fun a(request: io.ktor.client.request.HttpRequestData, cause: Throwable?) =
        io.ktor.client.plugins.SocketTimeoutException(request, cause)
}
