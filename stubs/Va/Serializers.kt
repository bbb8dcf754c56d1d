// Serializers whose parts kotlinx-serialization keeps private: a_2 holds the serializers a
// contextual (b, its fallback) or triple (b, c, d) descriptor is built from; e_2 a polymorphic
// base class (a) with its annotations (b); b_2 is KSerializer.
package Va

import kotlin.reflect.KClass
import kotlinx.serialization.KSerializer

typealias b_2 = KSerializer<*>

class a_2(val b: KSerializer<*>, val c: Any? = null, val d: Any? = null)

class e_2(val a: KClass<*>, val b: List<Annotation>)

/** The simple name of a class. */
fun KClass<*>.k(): String? = simpleName
