// Stands for Firebase components (com.google.firebase.components): a_2 a Component (b its provided
// interfaces, c its dependencies, e its type), q_2 Qualified, h_2 Dependency (a its interface, b its
// type, c its injection), i_2 the cycle error. g_2 and f are the cycle detector's own key and node,
// private there.
package W5

import com.google.firebase.components.Component
import com.google.firebase.components.Dependency
import com.google.firebase.components.DependencyCycleException
import com.google.firebase.components.Qualified

typealias a_2 = Component<*>
typealias q_2 = Qualified<*>
typealias h_2 = Dependency

val Component<*>.b: Set<Qualified<*>> get() = providedInterfaces
val Component<*>.c: Set<Dependency> get() = dependencies
val Component<*>.e: Int get() = if (isValue) 0 else 1

val Dependency.a: Qualified<*> get() = getInterface()
val Dependency.b: Int get() = if (isSet) 2 else if (isRequired) 1 else 0
val Dependency.c: Int get() = if (isDirectInjection) 0 else 1

/** A provided interface, as one value or as a set member. */
data class g_2(val qualified: Qualified<*>, val set: Boolean)

/** A component in the graph: what it depends on (b) and what depends on it (c). */
class f(val a: Component<*>) {
    val b: MutableSet<f> = HashSet()
    val c: MutableSet<f> = HashSet()
}

/** The cycle error, with the message already built. */
class i_2(message: String) : DependencyCycleException(emptyList()) {
    override val message: String = message
}
