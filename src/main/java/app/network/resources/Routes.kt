/*
 * Declares route classes whose paths come from RouteAnnotation by index. For example, 2 gives
 * Resource("/read"), and an index outside 0 to 5 throws IndexOutOfBoundsException. Reordering the
 * path list changes the route of every index after the change.
 */
package app.network.resources

import kotlinx.serialization.Serializable
import io.ktor.resources.Resource

@Serializable(with = InboxSerializer::class)
class Inbox

@Serializable(with = ReadSerializer::class)
class Read

@Serializable(with = SendClientParamsSerializer::class)
class SendClientParams

@Serializable(with = UploadAttachSerializer::class)
class UploadAttach

// The paths of the routes by index: their serializers push them as the route annotation, which is
// where Ktor reads a route's path from.
private val routePaths = listOf("/inbox", "/messages", "/read", "/send_client_params", "/start", "/upload_attach")

/** The route annotation that the serializers push on their descriptors, by route index. */
internal fun RouteAnnotation(index: Int): Annotation = Resource(routePaths[index])
