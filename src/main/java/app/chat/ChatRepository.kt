package app.chat

/** The chat client, as the repository parts of the SDK name it. */
typealias ChatRepository = ChatClient
