// Stands for Ktor's resource annotation, io.ktor.resources.Resource (ktor-resources).
package routes

typealias Route = io.ktor.resources.Resource
