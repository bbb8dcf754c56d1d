// The cycle detector's own key and node, which Firebase components keep private.
package app.attachment

import com.google.firebase.components.Component
import com.google.firebase.components.Qualified

/** A provided interface, as one value or as a set member. */
data class ComponentKey(val qualified: Qualified<*>, val set: Boolean)

/** A component in the graph: what it depends on and what depends on it. */
class ComponentNode(val component: Component<*>) {
    val dependencies: MutableSet<ComponentNode> = HashSet()
    val dependents: MutableSet<ComponentNode> = HashSet()
}
