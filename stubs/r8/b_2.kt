// Stands for Ktor's HttpResponse.
package r8

typealias b_2 = io.ktor.client.statement.HttpResponse
