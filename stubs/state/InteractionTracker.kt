// Holds the interaction mask: 1 focused, 2 hovered, 4 pressed.
package state

import java.util.concurrent.atomic.AtomicInteger

class InteractionTracker {
    val flags = AtomicInteger()
}
