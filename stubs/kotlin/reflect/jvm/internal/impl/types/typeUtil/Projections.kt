// kotlin-reflect's asTypeProjection, which its shaded jar shows only as a static method.
package kotlin.reflect.jvm.internal.impl.types.typeUtil

import kotlin.reflect.jvm.internal.impl.types.KotlinType
import kotlin.reflect.jvm.internal.impl.types.TypeProjection

fun KotlinType.asTypeProjection(): TypeProjection = TypeUtilsKt.asTypeProjection(this)
