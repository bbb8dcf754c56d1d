/*
 * Exercises SwitchLambda, one callable type whose behaviour is picked by an integer case and a
 * captured value, together with ResultCallback and MessageWriteTask. Each case is invoked directly
 * and its effect checked. The cases cover collection printers, serial descriptor builders, a Koin
 * module, coroutine completion handlers, small value adapters, Ktor client hooks, KType projection
 * printing, a channel read callback and Realm store operations. Every test builds the real object
 * a case works on, such as a Job, a ByteChannel, an HttpClient or a Realm, and then asserts on
 * that object's state.
 */
package lambdas

import android.app.Application
import android.content.Context
import app.chat.DefaultResponseValidator
import app.chat.IndexedSource
import app.chat.PluginConfigBlock
import app.chat.PolymorphicBase
import app.chat.SerializerParts
import app.chat.SwitchLambda
import app.chat.TreeEncoder
import app.sync.MessageWriteTask
import app.chat2.ResultCallback
import chat.network.models.AttachmentDto
import com.madbrains.ekomobile.MainApplication
import chatserver.ChatServer
import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.DefaultRequest
import io.ktor.client.plugins.UserAgent
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.get
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.utils.HttpResponseCancelled
import kotlinx.coroutines.runBlocking
import okhttp3.ResponseBody.Companion.asResponseBody
import okio.buffer
import io.ktor.client.engine.HttpClientEngineConfig
import io.ktor.client.plugins.HttpCallValidatorConfig
import io.ktor.client.plugins.plugin
import io.ktor.utils.io.ByteChannel
import kotlinx.coroutines.DisposableHandle
import kotlinx.coroutines.Job
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.elementNames
import kotlinx.serialization.json.JsonPrimitive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.dsl.koinApplication
import org.robolectric.RobolectricTestRunner
import kotlin.jvm.internal.Ref
import io.realm.kotlin.Realm
import io.realm.kotlin.RealmConfiguration
import io.realm.kotlin.UpdatePolicy
import io.realm.kotlin.ext.realmSetOf
import io.realm.kotlin.internal.interop.JvmMemTrackingAllocator
import io.realm.kotlin.internal.interop.RealmInterop
import io.realm.kotlin.types.RealmAny
import io.realm.kotlin.types.RealmObject
import io.realm.kotlin.types.RealmSet
import io.realm.kotlin.types.geo.GeoPoint
import io.realm.kotlin.types.geo.GeoPolygon
import java.nio.ByteBuffer
import java.nio.channels.ReadableByteChannel
import kotlin.jvm.internal.TypeReference
import kotlin.reflect.KTypeProjection
import kotlin.reflect.typeOf

@RunWith(RobolectricTestRunner::class)
class SwitchLambdaTest {
    /**
     * An empty class used only as the base of the polymorphic descriptor, so that its simple name
     * shows in the serial name.
     */
    private class Payload

    @Test
    fun printersMarkSelfReferences() {
        // The same empty collection is both the captured value and the argument, which brings out
        // the self-reference marker.
        val collection = object : AbstractCollection<Any?>() {
            override val size = 0
            override fun iterator() = emptyList<Any?>().iterator()
        }
        // Case 2 prints the captured collection as "(this Collection)" and any other value in its
        // string form, so 7 prints as "7".
        assertEquals("(this Collection)", SwitchLambda(2, collection)(collection))
        assertEquals("7", SwitchLambda(2, collection)(7))
        val map = object : AbstractMap<Any?, Any?>() {
            override val entries = emptySet<Map.Entry<Any?, Any?>>()
        }
        // Case 3 prints a map entry as key=value and writes "(this Map)" for whichever side is the
        // captured map.
        assertEquals("(this Map)=1", SwitchLambda(3, map)(java.util.AbstractMap.SimpleEntry<Any?, Any?>(map, 1)))
        assertEquals("k=(this Map)", SwitchLambda(3, map)(java.util.AbstractMap.SimpleEntry<Any?, Any?>("k", map)))
    }

    @Test
    fun descriptorBuildersNameTheirElements() {
        val triple = buildClassSerialDescriptor("Triple") {
            // Case 9 adds one element per serializer in SerializerParts, named first, second and
            // third in that order.
            SwitchLambda(9, SerializerParts(Int.serializer(), String.serializer(), Long.serializer()))(this)
        }
        assertEquals(listOf("first", "second", "third"), triple.elementNames.toList())
        // Case 6 formats an element of the captured descriptor as "name: serialName". Index 1
        // gives the String element.
        assertEquals("second: kotlin.String", SwitchLambda(6, triple)(1))
        // Case 5 adds a "type" element and a "value" element whose descriptor is polymorphic over
        // the captured base class.
        val polymorphic = buildClassSerialDescriptor("Poly") { SwitchLambda(5, PolymorphicBase(Payload::class, emptyList()))(this) }
        assertEquals(listOf("type", "value"), polymorphic.elementNames.toList())
        assertEquals("kotlinx.serialization.Polymorphic<Payload>", polymorphic.getElementDescriptor(1).serialName)
        // Case 4 copies the annotations of the captured serializer's descriptor onto the class
        // being built.
        val contextual = buildClassSerialDescriptor("Ctx") { SwitchLambda(4, SerializerParts(AttachmentDto.serializer()))(this) }
        assertEquals(AttachmentDto.serializer().descriptor.annotations, contextual.annotations)
        // Case 7 with a null capture leaves the built class with no annotations.
        assertTrue(buildClassSerialDescriptor("Obj") { SwitchLambda(7, null)(this) }.annotations.isEmpty())
        // Case 8 formats element 0 of the AttachmentDto descriptor. The trailing "?" marks that
        // element as nullable.
        assertEquals("id: kotlin.Long?", SwitchLambda(8, AttachmentDto.serializer().descriptor)(0))
    }

    @Test
    fun contextModuleRegistersTheApplication() {
        val application = MainApplication()
        val koin = koinApplication { }
        // Case 10 runs as a Koin module definition. Afterwards the same application instance must
        // resolve both as Application and as Context.
        SwitchLambda(10, application)(koin)
        assertSame(application, koin.koin.get<Application>())
        assertSame(application, koin.koin.get<Context>())
    }

    @Test
    fun completionHandlersCancelOrComplete() {
        val failed = Job()
        // Case 18 is a completion handler: a cause cancels the captured Job, and null completes it
        // normally.
        SwitchLambda(18, failed)(IllegalStateException("boom"))
        assertTrue(failed.isCancelled)
        val done = Job()
        SwitchLambda(18, done)(null)
        assertTrue(done.isCompleted && !done.isCancelled)
        var disposed = false
        // Case 19 disposes the captured handle even when the cause is null.
        SwitchLambda(19, DisposableHandle { disposed = true })(null)
        assertTrue(disposed)
        val other = Job()
        // Case 20 cancels the captured Job even on a null cause.
        SwitchLambda(20, other)(null)
        assertTrue(other.isCancelled)
        val channel = ByteChannel()
        // Case 21 leaves the channel open on a normal finish and closes it for writing once it is
        // given a cause.
        SwitchLambda(21, channel)(null)
        assertTrue(!channel.isClosedForWrite)
        SwitchLambda(21, channel)(IllegalStateException("write failed"))
        assertTrue(channel.isClosedForWrite)
        var called = 0
        // Case 22 calls the captured function exactly once. Case 27, below, returns that
        // function's result.
        SwitchLambda(22, { called++; Unit })(null)
        assertEquals(1, called)
        assertEquals("x", SwitchLambda(27, { "x" })(null))
    }

    @OptIn(io.realm.kotlin.annotations.ExperimentalGeoSpatialApi::class)
    @Test
    fun smallAdaptersPassValuesOn() {
        val ref = Ref.ObjectRef<Any?>()
        // Case 13 stores its argument in the ObjectRef's element.
        SwitchLambda(13, ref)(JsonPrimitive(3))
        assertEquals(JsonPrimitive(3), ref.element)
        // Case 12 puts the value into the encoder's content under the tag already on its tag
        // stack, here "tag".
        val encoder = TreeEncoder().apply { tags.add("tag") }
        SwitchLambda(12, encoder)(JsonPrimitive("v"))
        assertEquals(mapOf("tag" to JsonPrimitive("v")), encoder.content)
        // Case 25 reads the captured LongArray at the given index, so index 1 gives 4.
        assertEquals(4, SwitchLambda(25, longArrayOf(1, 4))(1))
        // A closed ring, whose last point repeats the first. GeoPoint.create takes latitude first,
        // so (1.0, 2.0) prints as [2.0, 1.0].
        val ring = listOf(GeoPoint.create(0.0, 0.0), GeoPoint.create(1.0, 2.0), GeoPoint.create(0.0, 2.0), GeoPoint.create(0.0, 0.0))
        // A polygon's ring as Realm's query language writes it: [longitude, latitude] pairs.
        assertEquals("{[0.0, 0.0], [2.0, 1.0], [2.0, 0.0], [0.0, 0.0]}", SwitchLambda(24, GeoPolygon.create(ring))(ring))
        // Case 99 calls the captured IndexedSource with the index, so 1 gives "b".
        assertEquals("b", SwitchLambda(99, IndexedSource { listOf("a", "b")[it] })(1))
        val config = HttpClientConfig<HttpClientEngineConfig>().apply { expectSuccess = true }
        val validator = HttpCallValidatorConfig()
        // Case 17 copies expectSuccess from the client config into the validator config and adds
        // exactly one DefaultResponseValidator. Both fields are read by reflection with access
        // forced.
        SwitchLambda(17, config)(validator)
        assertTrue(HttpCallValidatorConfig::class.java.getDeclaredField("expectSuccess").also { it.isAccessible = true }.getBoolean(validator))
        assertTrue((HttpCallValidatorConfig::class.java.getDeclaredField("responseValidators").also { it.isAccessible = true }.get(validator) as List<*>).single() is DefaultResponseValidator)
    }

    @Test
    fun clientHooksInstallRaiseAndClose() = runBlocking {
        // Started without a port argument. It is stopped once the response-cancellation checks are
        // done.
        val server = ChatServer("widget-1").start()
        val client = HttpClient(CIO) { install(UserAgent) { agent = "chat" } }
        val before = client.plugin(UserAgent)
        // Case 11 installs the captured plugin into the client again, so a new UserAgent instance
        // replaces the one installed at construction.
        SwitchLambda(11, UserAgent)(client)
        assertTrue(client.plugin(UserAgent) !== before)

        val response = client.get("${server.baseUrl}/start")
        var cancelled: HttpResponse? = null
        client.monitor.subscribe(HttpResponseCancelled) { cancelled = it }
        // The client-and-response form is a completion handler. A null cause raises nothing. Any
        // cause raises HttpResponseCancelled on the client's monitor with that response.
        SwitchLambda(client, response)(null)
        assertEquals(null, cancelled)
        SwitchLambda(client, response)(IllegalStateException("cancelled"))
        assertSame(response, cancelled)
        server.stop()

        // The cast picks okio's Source.buffer(), which wraps three bytes in a buffered source that
        // becomes an OkHttp ResponseBody.
        val body = (okio.Buffer().writeUtf8("abc") as okio.Source).buffer().asResponseBody()
        // Case 15 closes the body, so reading its source afterwards throws IllegalStateException.
        SwitchLambda(15, body)(null)
        assertThrows(IllegalStateException::class.java) { body.source().exhausted() }
        var configured: Any? = null
        // DefaultRequestBuilder's constructor is not accessible, so the builder is made by
        // reflection.
        val builder = DefaultRequest.DefaultRequestBuilder::class.java.getDeclaredConstructor().also { it.isAccessible = true }.newInstance()
        // Case 16 hands the builder unchanged to the captured PluginConfigBlock.
        SwitchLambda(16, PluginConfigBlock { configured = it })(builder)
        assertSame(builder, configured)
    }

    @Test
    fun projectionsPrintTheirVariance() {
        // Case 26 formats a KTypeProjection the way Kotlin writes it: a star as "*", and otherwise
        // the type with an "in" or "out" prefix for variance.
        assertEquals("*", SwitchLambda(26, null)(KTypeProjection.STAR))
        assertEquals("kotlin.String", SwitchLambda(26, null)(KTypeProjection.invariant(typeOf<String>())))
        assertEquals("out kotlin.String", SwitchLambda(26, null)(KTypeProjection.covariant(typeOf<String>())))
        // A TypeReference built from String::class prints its Java name, which is why the expected
        // text is "java.lang.String".
        val reference = TypeReference(String::class, emptyList(), false)
        assertEquals("in java.lang.String", SwitchLambda(26, null)(KTypeProjection.contravariant(reference)))
        // Any other argument is cast to KTypeProjection and fails with ClassCastException.
        assertThrows(ClassCastException::class.java) { SwitchLambda(26, null)("not a projection") }
    }

    @Test
    fun resultCallbackReadsIntoTheCounterAndMapsASocketTimeout() {
        val request = HttpRequestBuilder().apply { url("http://127.0.0.1/slow") }.build()
        val count = Ref.IntRef()
        // Wraps ResultCallback kind 2 around a channel whose read is scripted by result. Each call
        // reads into a fresh 4-byte buffer and leaves the count in count.
        fun read(job: Job, result: (ByteBuffer) -> Int) = ResultCallback(count, object : ReadableByteChannel {
            override fun read(dst: ByteBuffer) = result(dst)
            override fun isOpen() = true
            override fun close() {}
        }, request, job, 2)(ByteBuffer.allocate(4))
        // Putting two bytes leaves position 2, which read returns, so count becomes 2.
        read(Job()) { it.put(1).put(2).position() }
        assertEquals(2, count.element)
        // End of stream, -1, is stored as it is.
        read(Job()) { -1 }
        assertEquals(-1, count.element)
        val slow = java.net.SocketTimeoutException("slow")
        // A java.net timeout becomes Ktor's SocketTimeoutException. The message names the request
        // URL and the original exception is kept as the cause.
        val timeout = assertThrows(io.ktor.client.network.sockets.SocketTimeoutException::class.java) { read(Job()) { throw slow } }
        assertTrue(timeout.message!!.contains("http://127.0.0.1/slow"))
        assertSame(slow, timeout.cause)
        val other = java.io.IOException("reset")
        // Any other IOException is rethrown as the same instance.
        assertSame(other, assertThrows(java.io.IOException::class.java) { read(Job()) { throw other } })
        // A cancelled call's cancellation takes the place of the read error.
        val cancelled = Job().apply { cancel() }
        assertThrows(java.util.concurrent.CancellationException::class.java) { read(cancelled) { throw slow } }
    }

    @Test
    fun storeCallsAddToASetCompactAFileAndOpenIt() {
        // An in-memory Realm under a random name, so separate runs share no state.
        val config = RealmConfiguration.Builder(setOf(Bag::class)).inMemory().directory("target/realm").name("bag-${java.util.UUID.randomUUID()}").build()
        val realm = Realm.open(config)
        realm.writeBlocking {
            val bag = copyToRealm(Bag())
            // The set's operator is reached through reflection on getOperator.
            val operator = bag.items.javaClass.getMethod("getOperator").invoke(bag.items)
            // ResultCallback kind 3 adds a value to the set through that operator, with update
            // policy ALL, a cache map and a native allocator.
            val add = ResultCallback(operator, UpdatePolicy.ALL, mutableMapOf<Any, Any>(), JvmMemTrackingAllocator(), 3)
            // The first add returns true. Adding an equal value returns false and leaves a single
            // element.
            assertEquals(true, add(RealmAny.create("x")))
            assertEquals(false, add(RealmAny.create("x")))
            assertEquals(setOf(RealmAny.create("x")), bag.items.toSet())
        }
        realm.close()
        // Case 23 compacts a closed Realm file on a scheduler of its own.
        val file = RealmConfiguration.Builder(setOf(Bag::class)).directory("target/realm").name("compact-${java.util.UUID.randomUUID()}.realm").build()
        // Opening and closing once writes the file to disk, so there is something to compact.
        Realm.open(file).close()
        // Case 23 returns true when compaction succeeds.
        assertEquals(true, SwitchLambda(23, file)(RealmInterop.realm_create_scheduler()))
        // MessageWriteTask's last kind opens the file for an open Realm and gives a frozen snapshot,
        // with whether the file was just made.
        val open = Realm.open(file)
        // The native configuration that MessageWriteTask needs is taken from the configuration by
        // reflection.
        val native = file.javaClass.getMethod("createNativeConfiguration").invoke(file)
        val opened = MessageWriteTask(99, native, open)(RealmInterop.realm_create_scheduler()) as Pair<*, *>
        assertTrue(opened.first!!.javaClass.simpleName.startsWith("FrozenRealmReference"))
        // false, because the file already existed before this open.
        assertEquals(false, opened.second)
        open.close()
    }
}

/**
 * A Realm model with one set of mixed values, the target of the store test's add calls.
 */
class Bag : RealmObject {
    var items: RealmSet<RealmAny?> = realmSetOf()
}
