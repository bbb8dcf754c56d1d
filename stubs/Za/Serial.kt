// Stands for kotlinx-serialization internals: p0_2.b is the String descriptor, c0_2 the plugin's
// generated descriptor.
package Za

import kotlinx.serialization.builtins.serializer

internal typealias c0_2 = kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

object p0_2 {
    val b = String.serializer().descriptor
}
