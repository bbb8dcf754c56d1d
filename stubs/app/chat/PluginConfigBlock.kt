// A block that configures a Ktor plugin's configuration.
package app.chat

fun interface PluginConfigBlock {
    operator fun invoke(config: Any?)
}
