// Stands for kotlinx-serialization's descriptor names: a_2 is ClassSerialDescriptorBuilder (a() is
// element(), b its annotations), h_2 a SerialDescriptor, i_2.b the contextual kind.
package Xa

import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind

typealias a_2 = ClassSerialDescriptorBuilder
typealias h_2 = SerialDescriptor

@Suppress("UNCHECKED_CAST")
fun ClassSerialDescriptorBuilder.a(name: String, descriptor: SerialDescriptor, annotations: List<Any?>, isOptional: Boolean) =
    element(name, descriptor, annotations as List<Annotation>, isOptional)

@Suppress("UNCHECKED_CAST")
var ClassSerialDescriptorBuilder.b: List<Any?>
    get() = annotations
    set(value) {
        annotations = value as List<Annotation>
    }

object i_2 {
    val b: SerialKind = SerialKind.CONTEXTUAL
}
