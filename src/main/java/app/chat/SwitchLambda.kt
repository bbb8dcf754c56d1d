/*
 * Packs many small callbacks into one function class. Each instance holds a case index and one
 * captured value, and invoke casts the argument and that value to the types its case expects. The
 * cases cover Realm attachment and message writes, self-safe toString pieces for collections and
 * maps, serial descriptor building, Koin Android-context loading, and Ktor plugin installation and
 * request-lifecycle handlers. Other cases make reflective calls into Realm internals, render type
 * projections or do indexed lookups. Callers such as AttachmentSaveCoroutine pick the behaviour by
 * passing the index and value that match.
 */
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)

package app.chat

import chat.network.models.FileContentDto
import com.pririnor.pririnor_sdk.datasource.database.models.AttachmentDb
import com.pririnor.pririnor_sdk.datasource.database.models.MessageDb
import com.madbrains.ekomobile.MainApplication
import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.plugins.DefaultRequest
import io.ktor.client.plugins.HttpCallValidatorConfig
import io.ktor.client.plugins.HttpClientPlugin
import io.ktor.client.plugins.PLUGIN_INSTALLED_LIST
import io.ktor.client.statement.HttpResponse
import io.ktor.client.utils.HttpResponseCancelled
import io.ktor.util.Attributes
import io.ktor.util.logging.KtorSimpleLogger
import io.ktor.utils.io.ByteChannel
import io.realm.kotlin.MutableRealm
import io.realm.kotlin.Realm
import io.realm.kotlin.internal.InternalConfiguration
import io.realm.kotlin.internal.geo.UnmanagedGeoPolygon
import io.realm.kotlin.internal.interop.NativePointer
import kotlin.coroutines.cancellation.CancellationException
import kotlin.jvm.internal.Ref
import kotlin.jvm.internal.TypeReference
import kotlin.reflect.KTypeProjection
import kotlin.reflect.KVariance
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.Job
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.SerialKind
import kotlinx.serialization.descriptors.buildSerialDescriptor
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.json.JsonElement
import okhttp3.ResponseBody
import org.koin.core.KoinApplication
import org.koin.core.logger.Level
import org.koin.core.module.Module
import org.koin.core.qualifier.Qualifier
import model.DownloadState

// One function object for many small lambdas: caseIndex picks the body, captured holds its captured value.
class SwitchLambda(val caseIndex: Int, val captured: Any?) : (Any?) -> Any? {

    /**
     * Secondary form always selects case 14 with the client and the response as the captured
     * value.
     */
    constructor(client: HttpClient, response: HttpResponse) : this(14, client to response)

    /**
     * Case and argument must be paired by the caller: a mismatched argument or captured type fails
     * with ClassCastException at the first cast in the chosen branch.
     */
    override fun invoke(argument: Any?): Any? {
        // This shared empty annotation list is the default for the descriptor cases 4, 5, 7 and 9.
        val emptyList = emptyList<Annotation>()
        // Written only in case 26, so in every other case it stays null.
        var typeReference: TypeReference? = null
        // Written only in case 4, so it stays null unless the captured descriptor is present.
        var annotations: List<Annotation>? = null
        val target = captured
        when (caseIndex) {
            0 -> {
                val db = argument as AttachmentDb
                // Sets status to SENT and link to the captured file's content path, changing the
                // attachment passed in.
                db.status = DownloadState.SENT.code
                db.link = (target as FileContentDto).contentPath
                return Unit
            }
            1 -> {
                // copyToRealm needs a MutableRealm, so this case only works inside a write
                // transaction; it returns the managed copy, not the captured object.
                val realm = argument as MutableRealm
                return realm.copyToRealm(target as MessageDb)
            }
            2 -> {
                // The identity check stops endless recursion when a collection contains itself,
                // which then prints "(this Collection)".
                return if (argument === (target as AbstractCollection<*>)) "(this Collection)"
                    else argument.toString()
            }
            3 -> {
                // Builds "key=value" for one entry and swaps either side for "(this Map)" when it
                // is the map itself; for example, key "a" with value 1 gives "a=1".
                val entry = argument as Map.Entry<*, *>
                val map = target as AbstractMap<*, *>
                val builder = StringBuilder()
                val key = entry.key
                val builder1 = builder.append(if (key === map) "(this Map)" else key.toString())
                    .append('=')
                val value = entry.value
                return builder1.append(if (value !== map) value.toString() else "(this Map)")
                    .toString()
            }
            4 -> {
                val builder = argument as ClassSerialDescriptorBuilder
                // The first serializer's annotations are copied to the builder; with no
                // descriptor, annotations stays null and the empty list is used.
                val descriptor = (target as SerializerParts).first.descriptor
                if (descriptor != null) annotations = descriptor.annotations
                builder.annotations = annotations ?: emptyList
                return Unit
            }
            5 -> {
                // Produces a two-element descriptor: "type" as a plain string and "value" as a
                // contextual descriptor named after the base class.
                val builder = argument as ClassSerialDescriptorBuilder
                builder.element("type", String.serializer().descriptor, emptyList, false)
                val serializer = target as PolymorphicBase
                // For a class named "Foo" the element name reads
                // "kotlinx.serialization.Polymorphic<Foo>".
                builder.element("value", buildSerialDescriptor("kotlinx.serialization.Polymorphic<" + serializer.baseClass.simpleName + ">", SerialKind.CONTEXTUAL), emptyList, false)
                // The class-level annotations come from the serializer itself, not from either
                // element.
                val typeAnnotations = serializer.annotations
                builder.annotations = typeAnnotations
                return Unit
            }
            6 -> {
                val index = argument as Int
                val descriptor = target as SerialDescriptor
                // index must be a valid element index; the result reads "name: " followed by the
                // element's serial name.
                return descriptor.getElementName(index) + ": " + descriptor.getElementDescriptor(index).serialName
            }
            7 -> {
                val builder = argument as ClassSerialDescriptorBuilder
                // Clears any annotations the builder already held.
                builder.annotations = emptyList
                return Unit
            }
            8 -> {
                // Same format as case 6, but for plugin-generated descriptors; element 0 named
                // "id" of serial name "kotlin.Int" gives "id: kotlin.Int".
                val index = argument as Int
                val descriptor = target as PluginGeneratedSerialDescriptor
                return descriptor.getElementName(index) + ": " + descriptor.getElementDescriptor(index).serialName
            }
            9 -> {
                val builder = argument as ClassSerialDescriptorBuilder
                // Each of the three components becomes one element, in order, with no annotations;
                // second and third must themselves be KSerializers.
                val triple = target as SerializerParts
                builder.element("first", triple.first.descriptor, emptyList, false)
                builder.element("second", (triple.second as KSerializer<*>).descriptor, emptyList, false)
                builder.element("third", (triple.third as KSerializer<*>).descriptor, emptyList, false)
                return Unit
            }
            10 -> {
                val koinApplication = argument as KoinApplication
                val application = target as MainApplication
                val koin = koinApplication.koin
                if (koin.logger.isAt(Level.INFO) && koin.logger.isAt(Level.INFO)) {
                    koin.logger.log(Level.INFO, "[init] declare Android Context")
                }
                // The Android context declaration is applied to a new Module, and that module
                // becomes the root of the tree flattened below.
                val declaration = AndroidContextModule(application)
                val rootModule = Module(false)
                declaration.invoke(rootModule)
                var pending: List<Module> = listOf(rootModule)
                var modules: Set<Module> = emptySet()
                // Flattens the module tree: every module plus the modules it includes
                while (!pending.isEmpty()) {
                    val head = pending.firstOrNull() ?: throw IllegalStateException("Flatten - No head element in list")
                    // Included modules are put in front of what is still pending, so the walk is
                    // depth-first. Example: root includes A and B, and A includes C; the visit
                    // order is root, A, C, B.
                    pending = pending.subList(1, pending.size)
                    val includes: List<Module> = head.includedModules
                    if (includes.isEmpty()) {
                        // modules is a set, so a module that is reached twice is stored once.
                        modules = modules + head
                    } else {
                        pending = includes + pending
                        modules = modules + head
                    }
                }
                val instanceRegistry = koin.instanceRegistry
                val loaded: Iterable<Module> = modules
                for (module in loaded) {
                    for (entry in module.mappings.entries) {
                        // Every mapping of every flattened module is registered, with true passed
                        // as the first argument in each call.
                        instanceRegistry.saveMapping(true, entry.key, entry.value)
                    }
                    for (factory in module.eagerInstances) {
                        // Eager factories are keyed by their bean definition's hashCode, so
                        // factories with equal definitions share one slot and the later one wins.
                        instanceRegistry.eagerInstances.put(factory.beanDefinition.hashCode(), factory)
                    }
                }
                val scopeRegistry = koin.scopeRegistry
                // The scope qualifiers of all modules are added to the registry's set, so
                // duplicates collapse.
                for (module in loaded) (scopeRegistry.scopeDefinitions as MutableSet<Qualifier>).addAll(module.scopes)
                return Unit
            }
            11 -> {
                val client = argument as HttpClient
                val installedKey = PLUGIN_INSTALLED_LIST
                val createAttributes = { Attributes(concurrent = true) }
                // computeIfAbsent creates the concurrent installed-plugins map only the first
                // time, then reuses it for later plugins.
                val installed = client.attributes.computeIfAbsent(installedKey, createAttributes)
                val configurations = client.config.pluginConfigurations
                val plugin = target as HttpClientPlugin<Any?, Any>
                // The !! throws NullPointerException if no configuration block was registered
                // under this plugin's key.
                val configure = configurations[plugin.key]!!
                val instance = plugin.prepare(configure as Function1<Any?, Unit>)
                plugin.install(instance, client)
                // The instance is stored under the plugin key only after install has run with the
                // client.
                installed.put(plugin.key, instance)
                return Unit
            }
            12 -> {
                val node = argument as JsonElement
                val encoder = target as TreeEncoder
                // The element is stored under the most recent tag, so the tags list must not be
                // empty or last() throws.
                encoder.putElement(node, encoder.tags.last())
                return Unit
            }
            13 -> {
                val node = argument as JsonElement
                (target as Ref.ObjectRef<Any?>).element = node
                return Unit
            }
            14 -> {
                // The cancelled event is raised only when there is a cause; a null cause means
                // normal completion and does nothing.
                if ((argument as Throwable?) != null) {
                    val (client, response) = target as Pair<HttpClient, HttpResponse>
                    client.monitor.raise(HttpResponseCancelled, response)
                }
                return Unit
            }
            15 -> {
                // The body is closed whatever the cause is, and a null body is skipped.
                val cause = argument as Throwable?
                val closeable = target as ResponseBody?
                closeable?.close()
                return Unit
            }
            16 -> {
                // The request builder is handed on unchanged to the captured configuration block.
                val config = argument as DefaultRequest.DefaultRequestBuilder
                (target as PluginConfigBlock).invoke(config)
                return Unit
            }
            17 -> {
                val validator = argument as HttpCallValidatorConfig
                // The validator takes the client's expectSuccess first, then gets a
                // DefaultResponseValidator appended after any validators already present.
                validator.expectSuccess = (target as HttpClientConfig<*>).expectSuccess
                val handler = DefaultResponseValidator()
                validator.responseValidators.add(handler)
                return Unit
            }
            18 -> {
                val cause = argument as Throwable?
                val logger = KtorSimpleLogger("io.ktor.client.plugins.HttpRequestLifecycle")
                val job = target as CompletableJob
                // A failure cancels the job with an "Engine failed" wrapper that keeps the cause;
                // normal completion completes it.
                if (cause != null) {
                    logger.trace("Cancelling request because engine Job failed with error: $cause")
                    job.cancel(CancellationException("Engine failed", cause))
                } else {
                    logger.trace("Cancelling request because engine Job completed")
                    job.complete()
                }
                return Unit
            }
            19 -> {
                // The handle is disposed whether or not there is a cause.
                val cause = argument as Throwable?
                (target as DisposableHandle).dispose()
                return Unit
            }
            20 -> {
                // The job is cancelled without a cause, even when a failure cause is passed in.
                val cause = argument as Throwable?
                (target as Job).cancel(null)
                return Unit
            }
            21 -> {
                // A null cause means normal completion and leaves the channel untouched.
                val cause = argument as Throwable?
                if (cause != null) {
                    val channel = target as ByteChannel
                    // The cause is applied only while the channel is open for writing.
                    if (!channel.isClosedForWrite) {
                        channel.cancel(cause)
                    }
                }
                return Unit
            }
            22 -> {
                // The captured action runs on both failure and normal completion; the cause is not
                // passed to it.
                val cause = argument as Throwable?
                (target as () -> Unit).invoke()
                return Unit
            }
            23 -> {
                // A private static helper is reached by reflection and made accessible, then
                // called with the configuration and pointer; its result is returned, and a missing
                // method throws NoSuchMethodException.
                return Realm.Companion::class.java.getDeclaredMethod(
                    "compactRealm\$lambda\$1", InternalConfiguration::class.java, NativePointer::class.java,
                ).also { it.isAccessible = true }.invoke(null, target as InternalConfiguration, argument as NativePointer<*>)
            }
            24 -> {
                // Calls the polygon's private formatter on the given point list and returns the
                // string it builds.
                return UnmanagedGeoPolygon::class.java.getDeclaredMethod("polygonToQueryString", List::class.java)
                    .also { it.isAccessible = true }.invoke(target as UnmanagedGeoPolygon, argument as List<*>)
            }
            25 -> {
                val index = argument as Int
                // toInt keeps only the low 32 bits: 4294967297L becomes 1. An index outside the
                // array throws ArrayIndexOutOfBoundsException.
                return (target as LongArray)[index].toInt()
            }
            26 -> {
                val projection = argument as KTypeProjection
                val variance = projection.variance
                val s: String
                // A null variance marks a star projection, which renders as "*".
                if (variance == null) {
                    s = "*"
                } else {
                    val type = projection.type
                    // For any other type, typeReference stays null, so named is null and toString
                    // is used.
                    if (type is TypeReference) typeReference = type
                    val named = typeReference?.asString(true)
                    // Uses asString(true) when the type is a TypeReference and that gives a name,
                    // otherwise toString.
                    s = named ?: type.toString()
                    // Invariant keeps the bare name, in prefixes "in ", out prefixes "out ".
                    when (variance) {
                        KVariance.INVARIANT -> {}
                        // A type rendered as "T" with IN variance returns "in T"; with OUT it
                        // returns "out T".
                        KVariance.IN -> return "in ".plus(s)
                        KVariance.OUT -> return "out ".plus(s)
                    }
                }
                return s
            }
            27 -> {
                // Returns whatever the captured producer returns, and computes it again on every
                // call.
                return (target as Function0<*>).invoke()
            }
            else -> {
                // Every case index not matched above, including negative ones, is handled here as
                // an indexed lookup.
                val index = argument as Int
                return (target as IndexedSource).get(index)
            }
        }
    }
}
