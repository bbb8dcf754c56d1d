// Serializers whose parts kotlinx-serialization keeps private: SerializerParts holds the serializers a
// contextual (first, its fallback) or triple (first, second, third) descriptor is built from;
// PolymorphicBase a polymorphic base class with its annotations.
package app.chat

import kotlin.reflect.KClass
import kotlinx.serialization.KSerializer

class SerializerParts(val first: KSerializer<*>, val second: Any? = null, val third: Any? = null)

class PolymorphicBase(val baseClass: KClass<*>, val annotations: List<Annotation>)
