/*
 * Supplies the element layout of the socket-event descriptor as a function that
 * descriptor-building calls such as buildClassSerialDescriptor accept. An instance of kind 0
 * builds the whole tree: it creates nested instances of kinds 1 and 2 with the same data
 * serializer for the Action and ID class descriptors. The keys that kinds 1 and 2 add match the
 * JSON keys SocketEventSerializer reads and writes.
 */
package app.socket.event

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.json.JsonElement

/**
 * Fills a socket event descriptor. Kind 0 builds the top-level descriptor,
 * kind 1 the "Action" shape and any other kind the "ID" shape.
 */
class EventDescriptorBuilder(
    private val dataSerializer: KSerializer<*>,
    private val kind: Int
) : (ClassSerialDescriptorBuilder) -> Unit {
    companion object {
        private const val ACTION_NAME_KEY = "action_name"
        private const val ID_KEY = "event_id"
        private const val DATA_KEY = "data"
    }

    /**
     * Elements are indexed in the order they are added, so at kind 0 Action is index 0, ID 1,
     * Simple 2 and Unknown 3.
     */
    override fun invoke(builder: ClassSerialDescriptorBuilder) {
        when (kind) {
            0 -> {
                builder.element(
                    elementName = "Action",
                    descriptor = buildClassSerialDescriptor("Action", builderAction = EventDescriptorBuilder(dataSerializer, 1))
                )
                builder.element(
                    elementName = "ID",
                    descriptor = buildClassSerialDescriptor("ID", builderAction = EventDescriptorBuilder(dataSerializer, 2))
                )
                // Simple reuses the data serializer's descriptor directly instead of wrapping it
                // in its own class descriptor.
                builder.element(elementName = "Simple", descriptor = dataSerializer.descriptor)
                builder.element(elementName = "Unknown", descriptor = buildClassSerialDescriptor("Unknown") {
                    element("details", JsonElement.serializer().descriptor)
                })
            }
            1 -> {
                // Action shape: "action_name" is index 0 and data is index 1.
                builder.element(ACTION_NAME_KEY, String.serializer().descriptor)
                builder.element(DATA_KEY, dataSerializer.descriptor)
            }
            else -> {
                // ID shape: "event_id" is index 0 and data is index 1.
                builder.element(ID_KEY, String.serializer().descriptor)
                builder.element(DATA_KEY, dataSerializer.descriptor)
            }
        }
    }
}
