// Stands for the engine's readable byte channel.
package sb

typealias j_2 = java.nio.channels.ReadableByteChannel
