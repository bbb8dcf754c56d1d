package app.chat

import Za.c0_2
import Za.p0_2
import chat.network.models.FileContentDto
import com.pririnor.pririnor_sdk.datasource.database.models.AttachmentDb
import com.pririnor.pririnor_sdk.datasource.database.models.MessageDb
import com.google.android.gms.internal.measurement.O1_2
import com.madbrains.ekomobile.MainApplication
import io.realm.kotlin.MutableRealm
import io.realm.kotlin.Realm
import io.realm.kotlin.internal.InternalConfiguration
import io.realm.kotlin.internal.geo.UnmanagedGeoPolygon
import io.realm.kotlin.internal.interop.NativePointer
import java.util.ArrayList
import java.util.HashMap
import java.util.HashSet
import za.t0_2
import za.u0_2
import Xa.a
import Xa.b
import Va.k
import l9.a
import l9.b
import kotlin.jvm.internal.a
import kotlin.jvm.internal.d
import xb.a
import f3.b
import f3.c
import f3.d
import Cb.c
import Cb.d
import Db.c
import Db.d
import Db.e
import Db.f
import Bb.a
import Gb.a
import h8.d
import a8.b
import a8.f
import a8.h
import a8.j
import B8.a
import B8.f
import g8.a
import g8.c
import g8.i
import g8.j
import io.ktor.utils.io.c
import io.ktor.utils.io.l
import za.a
import za.m0

// One function object for many small lambdas: caseIndex picks the body, captured holds its captured value.
class SwitchLambda(val caseIndex: Int, val captured: Any?) : (Any?) -> Any? {

    /**
     * Secondary form always selects case 14 with the client and the response as the captured
     * value.
     */
    constructor(client: a8.b_2, response: r8.b_2) : this(14, client to response)

    /**
     * Each case casts argument and captured to its own types, so a caseIndex paired with the wrong
     * captured value fails with ClassCastException.
     */
    override fun invoke(argument: Any?): Any? {
        val emptyList = T8.C_2.a
        var typeReference: kotlin.jvm.internal.H_2? = null
        var annotations: List<Any?>? = null
        val target = captured
        when (caseIndex) {
            0 -> {
                val db = argument as AttachmentDb
                val holder = L3.e_2.b
                // Sets status to 1 and link to the captured file's content path, changing the
                // attachment passed in.
                db.status = 1
                db.link = (target as FileContentDto).contentPath
                return Unit
            }
            1 -> {
                val realm = argument as MutableRealm
                // copyToRealm needs a MutableRealm, so this case only works as a write-transaction
                // block; it returns the copy made by the realm.
                return realm.copyToRealm(target as MessageDb)
            }
            2 -> {
                // Identity check so a collection that contains itself prints a marker instead of
                // recursing without end.
                return if (argument === (target as T8.a_2)) "(this Collection)"
                    else argument.toString()
            }
            3 -> {
                val entry = argument as Map.Entry<*, *>
                val map = target as T8.g_2
                val builder = StringBuilder()
                val key = entry.key
                // Keys and values that are the map itself print as "(this Map)" for the same
                // reason.
                val builder1 = builder.append(if (key === map) "(this Map)" else key.toString())
                    .append('=')
                val value = entry.value
                return builder1.append(if (value !== map) value.toString() else "(this Map)")
                    .toString()
            }
            4 -> {
                val builder = argument as Xa.a_2
                val descriptor = (target as Va.a_2).b.descriptor
                if (descriptor != null) annotations = descriptor.annotations
                // A null descriptor leaves annotations null, so the builder gets the empty list.
                builder.b = annotations ?: emptyList
                return Unit
            }
            5 -> {
                val builder = argument as Xa.a_2
                builder.a("type", p0_2.b, emptyList, false)
                val serializer = target as Va.e_2
                // For a k() result of "Foo" the element name reads
                // "kotlinx.serialization.Polymorphic<Foo>".
                builder.a("value", O1_2.i("kotlinx.serialization.Polymorphic<" + serializer.a.k() + ">", Xa.i_2.b, arrayOf()), emptyList, false)
                val typeAnnotations = serializer.b
                builder.b = typeAnnotations
                return Unit
            }
            6 -> {
                val index = argument as Int
                val descriptor = target as Xa.h_2
                // index must be valid for both f and g; the result reads "name: " followed by the
                // a() text.
                return descriptor.getElementName(index) + ": " + descriptor.getElementDescriptor(index).serialName
            }
            7 -> {
                val builder = argument as Xa.a_2
                builder.b = emptyList
                return Unit
            }
            8 -> {
                val index = argument as Int
                val descriptor = target as c0_2
                return descriptor.getElementName(index) + ": " + descriptor.getElementDescriptor(index).serialName
            }
            9 -> {
                val builder = argument as Xa.a_2
                val triple = target as Va.a_2
                // Elements are added in the fixed order first, second, third.
                builder.a("first", triple.b.descriptor, emptyList, false)
                builder.a("second", (triple.c as Va.b_2).descriptor, emptyList, false)
                builder.a("third", (triple.d as Va.b_2).descriptor, emptyList, false)
                return Unit
            }
            10 -> {
                val koinApplication = argument as xb.a_2
                val application = target as MainApplication
                val koin: f3.m_2 = koinApplication.a
                if ((koin.d as Cb.a_2).d(2) && (koin.d as Cb.a_2).d(2)) {
                    (koin.d as Cb.a_2).c(2, "[init] declare Android Context")
                }
                val declaration = X1.b_2(application, 1)
                val rootModule = Db.a_2(false)
                declaration.invoke(rootModule)
                // Pending starts with the root module alone.
                var pending: List<*> = a.a_2.E(rootModule)
                var modules: Set<*> = T8.E_2.a
                // Flattens the module tree: every module plus the modules it includes
                while (!pending.isEmpty()) {
                    // An empty list here throws, though the loop condition already rules that out.
                    val head = T8.t_2.u0(pending) as Db.a_2? ?: throw IllegalStateException("Flatten - No head element in list")
                    pending = pending.subList(1, pending.size)
                    val includes: ArrayList<Db.a_2> = head.f
                    if (includes.isEmpty()) {
                        modules = T8.P_2.L(modules, head)
                    } else {
                        // A module with includes has them merged into pending before being
                        // recorded, so included modules are walked too.
                        pending = T8.t_2.H0(includes, pending)
                        modules = T8.P_2.L(modules, head)
                    }
                }
                val instanceRegistry = koin.c as h8.c_2
                val loaded = modules as Iterable<Db.a_2>
                for (module in loaded) {
                    for (entry in module.d.entries) {
                        instanceRegistry.saveMapping(true, entry.key as String, entry.value as Bb.b_2)
                    }
                    for (factory in module.c as HashSet<Bb.b_2>) {
                        (instanceRegistry.d as HashMap<Int, Bb.b_2>).put(factory.a.hashCode(), factory)
                    }
                }
                val scopeRegistry = koin.b as Gb.a_2
                // Scope entries are added only after every module's definitions are registered.
                for (module in loaded) scopeRegistry.a.addAll(module.e)
                return Unit
            }
            11 -> {
                val client = argument as a8.b_2
                val installedKey = g8.D_2.a
                val createAttributes = F3.a_2(3)
                val installed = client.h.a(installedKey, createAttributes) as B8.i_2
                val configurations = client.j.b
                val plugin = target as g8.C_2
                // Throws NullPointerException if no configuration is registered under the plugin
                // key.
                val configure = configurations[plugin.key]!!
                val instance = plugin.i(configure as Function1<Any?, Unit>)
                plugin.a(instance, client)
                // The instance is stored under the plugin key only after plugin.a has run with the
                // client.
                installed.f(plugin.key, instance)
                return Unit
            }
            12 -> {
                val node = argument as ab.n_2
                val encoder = target as bb.v_2
                encoder.N(node, T8.t_2.C0(encoder.a) as String)
                return Unit
            }
            13 -> {
                val node = argument as ab.n_2
                (target as kotlin.jvm.internal.A_2).a = node
                return Unit
            }
            14 -> {
                // Only a failure triggers this; normal completion does nothing.
                if ((argument as Throwable?) != null) {
                    val (client, response) = target as Pair<a8.b_2, r8.b_2>
                    client.monitor.raise(s8.a_2.e, response)
                }
                return Unit
            }
            15 -> {
                val cause = argument as Throwable?
                val closeable = target as M2.l_2?
                closeable?.close()
                return Unit
            }
            16 -> {
                val config = argument as g8.g_2
                (target as E3.a_2).invoke(config)
                return Unit
            }
            17 -> {
                val validator = argument as g8.t_2
                validator.c = (target as a8.c_2).f
                val handler = g8.k(2, null)
                validator.a.add(handler)
                return Unit
            }
            18 -> {
                val cause = argument as Throwable?
                val logger = g8.P_2.a
                val job = target as u0_2
                // A failure cancels the job with an "Engine failed" wrapper that keeps the cause;
                // normal completion takes the m0 path.
                if (cause != null) {
                    logger.j("Cancelling request because engine Job failed with error: $cause")
                    job.a(za.C_2.a("Engine failed", cause))
                } else {
                    logger.j("Cancelling request because engine Job completed")
                    job.m0()
                }
                return Unit
            }
            19 -> {
                val cause = argument as Throwable?
                (target as za.N).a()
                return Unit
            }
            20 -> {
                val cause = argument as Throwable?
                (target as t0_2).a(null)
                return Unit
            }
            21 -> {
                val cause = argument as Throwable?
                if (cause != null) {
                    val channel = target as io.ktor.utils.io.k
                    // The cause is applied only when l() is false.
                    if (!channel.l()) {
                        channel.c(cause)
                    }
                }
                return Unit
            }
            22 -> {
                val cause = argument as Throwable?
                (target as T8.q_2).invoke()
                return Unit
            }
            23 -> {
                return Realm.Companion::class.java.getDeclaredMethod(
                    "compactRealm\$lambda\$1", InternalConfiguration::class.java, NativePointer::class.java,
                ).also { it.isAccessible = true }.invoke(null, target as InternalConfiguration, argument as NativePointer<*>)
            }
            24 -> {
                return UnmanagedGeoPolygon::class.java.getDeclaredMethod("polygonToQueryString", List::class.java)
                    .also { it.isAccessible = true }.invoke(target as UnmanagedGeoPolygon, argument as List<*>)
            }
            25 -> {
                val index = argument as Int
                return (target as LongArray)[index].toInt()
            }
            26 -> {
                val projection = argument as l9.z_2
                val variance = projection.a
                val s: String
                // A null variance means a star projection, printed as "*".
                if (variance == null) {
                    s = "*"
                } else {
                    val type = projection.b
                    if (type is kotlin.jvm.internal.H_2) typeReference = type
                    val named = typeReference?.d(true)
                    // Uses d(true) when the type is an H_2 and that gives a name, otherwise
                    // toString.
                    s = named ?: type.toString()
                    // Case 1 keeps the bare name, 2 prefixes "in ", 3 prefixes "out "; any other
                    // value throws.
                    when (kotlin.jvm.internal.G_2.`$SwitchMap$l9$A_2`[variance.ordinal]) {
                        1 -> {}
                        2 -> return "in ".plus(s)
                        3 -> return "out ".plus(s)
                        else -> throw Ea.w_2(0)
                    }
                }
                return s
            }
            27 -> {
                return (target as Function0<*>).invoke()
            }
            else -> {
                val index = argument as Int
                return (target as Y.k).c(index)
            }
        }
    }
}
