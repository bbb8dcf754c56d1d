// Stands for the log level of Ktor's Logging plugin (io.ktor.client.plugins.logging.LogLevel).
package k8

typealias e_2 = io.ktor.client.plugins.logging.LogLevel
