package app.chat

// Collecting a state flow never completes.
internal suspend fun ChatRepository.collectMessageStream(): Nothing {
    // Callers never continue past this call; only cancellation or an exception ends it.
    connection.connectionState.collect(RepositoryCollector(this, 1))
}
