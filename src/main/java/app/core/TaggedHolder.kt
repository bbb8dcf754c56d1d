package app.core

/** The HTTP client the app builds for the SDK. */
typealias TaggedHolder = io.ktor.client.HttpClient
