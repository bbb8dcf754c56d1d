// Stands for kotlinx-serialization's buildSerialDescriptor, under an R8 holder's name.
package com.google.android.gms.internal.measurement

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.buildSerialDescriptor

@OptIn(InternalSerializationApi::class)
object O1_2 {
    fun i(name: String, kind: SerialKind, typeParameters: Array<SerialDescriptor>): SerialDescriptor =
        buildSerialDescriptor(name, kind, *typeParameters)
}
