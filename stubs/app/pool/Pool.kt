// Stands for Ktor's object pool (io.ktor.utils.io.pool.ObjectPool) and the reference holding a
// borrowed instance: release is recycle, resource is the held element.
package app.pool

import io.ktor.utils.io.pool.ObjectPool
import kotlin.jvm.internal.Ref

typealias ResourcePool = ObjectPool<Any>
typealias PooledResource = Ref.ObjectRef<Any>

fun ObjectPool<Any>.release(instance: Any) = recycle(instance)

val Ref.ObjectRef<Any>.resource: Any get() = element
