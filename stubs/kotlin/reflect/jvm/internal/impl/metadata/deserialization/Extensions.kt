// kotlin-reflect's getExtensionOrNull, which its shaded jar shows only as a static method.
package kotlin.reflect.jvm.internal.impl.metadata.deserialization

import kotlin.reflect.jvm.internal.impl.protobuf.GeneratedMessageLite

fun <M : GeneratedMessageLite.ExtendableMessage<M>, T> GeneratedMessageLite.ExtendableMessage<M>.getExtensionOrNull(
    extension: GeneratedMessageLite.GeneratedExtension<M, T>,
): T? = ProtoBufUtilKt.getExtensionOrNull(this, extension)
