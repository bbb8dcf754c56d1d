// Fields and methods that Ktor, Koin and kotlin-stdlib keep private, read by reflection for SwitchLambda.
package app.chat

import io.ktor.client.HttpClientConfig
import io.ktor.util.AttributeKey
import org.koin.core.instance.SingleInstanceFactory
import org.koin.core.registry.InstanceRegistry
import kotlin.jvm.internal.TypeReference

@Suppress("UNCHECKED_CAST")
internal val HttpClientConfig<*>.pluginConfigurations: Map<AttributeKey<*>, Any>
    get() = HttpClientConfig::class.java.getDeclaredField("pluginConfigurations")
        .also { it.isAccessible = true }.get(this) as Map<AttributeKey<*>, Any>

@Suppress("UNCHECKED_CAST")
internal val InstanceRegistry.eagerInstances: MutableMap<Int, SingleInstanceFactory<*>>
    get() = InstanceRegistry::class.java.getDeclaredField("eagerInstances")
        .also { it.isAccessible = true }.get(this) as MutableMap<Int, SingleInstanceFactory<*>>

internal fun TypeReference.asString(convertPrimitiveToWrapper: Boolean): String =
    TypeReference::class.java.getDeclaredMethod("asString", Boolean::class.javaPrimitiveType)
        .also { it.isAccessible = true }.invoke(this, convertPrimitiveToWrapper) as String
