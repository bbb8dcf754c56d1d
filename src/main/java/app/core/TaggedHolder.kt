package app.core

/** The REST repository, as the chat client holds it for its repository parts. */
typealias TaggedHolder = app.chat.messages.MessageRepository
