package app.status

/** A change of the connection state, passed along a chain of listeners. */
typealias StatusEvent = app.connection.ConnectionState
