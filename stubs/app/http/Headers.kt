// Stands for Ktor's header types (io.ktor.http.Headers and HeadersBuilder).
package app.http

typealias Headers = io.ktor.http.Headers
typealias HeadersBuilder = io.ktor.http.HeadersBuilder
