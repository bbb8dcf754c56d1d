package app.holder

/** A value handed on to be read later, such as the chat settings. */
typealias ValueHolder = Lazy<*>
