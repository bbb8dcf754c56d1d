/*
 * A listener in the chain of connection state changes; it returns nothing.
 */
package app.jobs

import app.status.StatusEvent

typealias RunnableJob = (StatusEvent) -> Unit
