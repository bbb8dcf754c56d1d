// Stands for Ktor's HttpRequestData.
package p8

typealias d_2 = io.ktor.client.request.HttpRequestData
