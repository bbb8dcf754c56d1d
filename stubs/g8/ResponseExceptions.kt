// Stands for Ktor's response exceptions: c0_2 is ClientRequestException (4xx), f is
// RedirectResponseException (3xx).
package g8

typealias c0_2 = io.ktor.client.plugins.ClientRequestException
typealias f = io.ktor.client.plugins.RedirectResponseException
