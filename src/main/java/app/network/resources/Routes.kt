package app.network.resources

import kotlinx.serialization.Serializable
import routes.Route

@Serializable(with = InboxSerializer::class)
@Route("/inbox")
class Inbox

@Serializable(with = ReadSerializer::class)
@Route("/read")
class Read

@Serializable(with = SendClientParamsSerializer::class)
@Route("/send_client_params")
class SendClientParams

@Serializable(with = UploadAttachSerializer::class)
@Route("/upload_attach")
class UploadAttach

private val routePaths = listOf("/inbox", "/messages", "/read", "/send_client_params", "/start", "/upload_attach")

/** The route annotation that the serializers push on their descriptors, by route index. */
internal fun RouteAnnotation(index: Int): Annotation = Route(routePaths[index])
