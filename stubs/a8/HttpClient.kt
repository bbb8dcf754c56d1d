// Stands for Ktor's HttpClient (h its attributes, j its configuration) and HttpClientConfig (f is
// expectSuccess, b its plugin configurations, private there).
package a8

import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.util.AttributeKey

typealias b_2 = HttpClient
typealias c_2 = HttpClientConfig<*>

val HttpClient.h get() = attributes
val HttpClient.j get() = config
val HttpClientConfig<*>.f get() = expectSuccess

@Suppress("UNCHECKED_CAST")
val HttpClientConfig<*>.b: Map<AttributeKey<*>, Any>
    get() = HttpClientConfig::class.java.getDeclaredField("pluginConfigurations")
        .also { it.isAccessible = true }.get(this) as Map<AttributeKey<*>, Any>
