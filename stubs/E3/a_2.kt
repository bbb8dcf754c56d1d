// A block that configures a Ktor plugin's configuration.
package E3

fun interface a_2 {
    operator fun invoke(config: Any?)
}
