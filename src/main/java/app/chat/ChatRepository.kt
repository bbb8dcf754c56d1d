package app.chat

/** The chat client, as the repository parts of the SDK name it. */
typealias ChatRepository = ChatClient

/** A request for the messages of a date window. */
typealias ChatRequest = app.network.resources.MessagesRequest
