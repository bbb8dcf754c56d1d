// Stands for Ktor's network exceptions (connect and socket timeouts), by their common base
// java.io.IOException, which a refused connection throws too.
package b8

typealias d_2 = java.io.IOException
