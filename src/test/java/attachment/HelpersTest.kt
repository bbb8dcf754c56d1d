/*
 * Tests the app.attachment helpers against the libraries they wrap: safe-parcel readers,
 * kotlin-reflect name and descriptor helpers, kotlinx-datetime parser joining, Json builder
 * checks, text-editing and geometry helpers, Firebase component cycle detection, and attachment
 * download and open. Each test builds its input with that library's own API, so the assertions tie
 * each helper to real library behaviour. Robolectric supplies the Android classes, such as Parcel,
 * Bundle, activities and the application context.
 */
package attachment

import android.graphics.Point
import android.graphics.Typeface
import androidx.compose.ui.text.font.FontFamily
import android.graphics.RectF
import android.os.Parcel
import android.view.inputmethod.InputConnection
import android.view.inputmethod.SelectGesture
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.CommitTextCommand
import androidx.compose.ui.text.input.EditCommand
import androidx.compose.ui.text.input.EditingBuffer
import androidx.core.os.bundleOf
import app.attachment.appendElement
import app.attachment.buildJson
import app.attachment.checkFailureDescription
import app.attachment.checkFullyRead
import app.attachment.closeFinally
import app.attachment.concatParsers
import app.attachment.createFontResolver
import app.attachment.createTypeParameterSubstitution
import app.attachment.descriptionIcon
import app.attachment.detectDependencyCycles
import app.attachment.handleHandwritingGesture
import app.attachment.offsetWithinRange
import app.attachment.propertyNameFromAccessorName
import app.attachment.readBoolean
import app.attachment.readBundle
import app.attachment.readInt
import app.attachment.readLong
import app.attachment.readObjectHeader
import app.attachment.readPropertySignature
import app.attachment.readString
import app.attachment.readTypedList
import app.attachment.rectOf
import app.attachment.selectWordRange
import app.attachment.typeForIndex
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter
import com.google.firebase.components.Component
import com.google.firebase.components.Dependency
import com.google.firebase.components.DependencyCycleException
import java.io.Closeable
import java.lang.reflect.Proxy
import kotlinx.datetime.internal.format.parser.ConstantNumberConsumer
import kotlinx.datetime.internal.format.parser.NumberSpanParserOperation
import kotlinx.datetime.internal.format.parser.ParserStructure
import kotlinx.datetime.internal.format.parser.UnconditionalModification
import kotlinx.serialization.json.ClassDiscriminatorMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.FunctionDescriptor
import kotlin.reflect.jvm.internal.impl.name.Name
import kotlin.reflect.jvm.internal.impl.serialization.deserialization.descriptors.DeserializedPropertyDescriptor
import kotlin.reflect.full.memberProperties
import kotlin.reflect.jvm.internal.impl.util.Check

@RunWith(RobolectricTestRunner::class)
class HelpersTest {
    /**
     * A class with one property, so its compiled metadata gives readPropertySignature a real
     * property. That property is count, whose JVM type is int.
     */
    class Box(val count: Int)

    @Test
    fun parcelReadersReadWhatAWriterWrote() {
        /**
         * Fields 1 to 7 are written between beginObjectHeader and finishObjectHeader.
         * finishObjectHeader writes back the object's total size once the fields are in place.
         */
        val parcel = Parcel.obtain()
        val start = SafeParcelWriter.beginObjectHeader(parcel)
        SafeParcelWriter.writeInt(parcel, 1, 42)
        SafeParcelWriter.writeLong(parcel, 2, 7L)
        SafeParcelWriter.writeBoolean(parcel, 3, true)
        SafeParcelWriter.writeString(parcel, 4, "hi", false)
        SafeParcelWriter.writeBundle(parcel, 5, bundleOf("k" to "v"), false)
        SafeParcelWriter.writeTypedList(parcel, 6, listOf(Point(1, 2), Point(3, 4)), false)
        /**
         * Writes field 7 as a null string with writeNull set, so a header for it is still present
         * for the reader.
         */
        SafeParcelWriter::class.java.getMethod("writeString", Parcel::class.java, Int::class.java, String::class.java, Boolean::class.java)
            .invoke(null, parcel, 7, null, true)
        SafeParcelWriter.finishObjectHeader(parcel, start)
        /**
         * Rewinds to the start so that reading begins at the object header.
         */
        parcel.setDataPosition(0)
        /**
         * readObjectHeader returns the position where the object ends, which checkFullyRead
         * compares against later.
         */
        val end = readObjectHeader(parcel)
        /**
         * Each call reads the next field header, which carries the id and size the typed readers
         * check. Fields must therefore be read in the order they were written.
         */
        fun next() = SafeParcelReader.readHeader(parcel)
        assertEquals(42, readInt(parcel, next()))
        assertEquals(7L, readLong(parcel, next()))
        assertTrue(readBoolean(parcel, next()))
        assertEquals("hi", readString(parcel, next()))
        assertEquals("v", readBundle(parcel, next())!!.getString("k"))
        assertEquals(listOf(Point(1, 2), Point(3, 4)), readTypedList(parcel, next(), Point.CREATOR))
        /**
         * The string written as null with writeNull comes back as null.
         */
        assertNull(readString(parcel, next()))
        /**
         * Passes because the reads stopped exactly at end.
         */
        checkFullyRead(parcel, end)

        parcel.setDataPosition(0)
        readObjectHeader(parcel)
        readInt(parcel, next())
        /**
         * Reading field 2, a long, as an int throws because readInt expects a size of 4 and the
         * header gives 8.
         */
        assertThrows(SafeParcelReader.ParseException::class.java) { readInt(parcel, next()) }
        /**
         * Also throws: after two reads the position is not end - 1.
         */
        assertThrows(SafeParcelReader.ParseException::class.java) { checkFullyRead(parcel, end - 1) }
        /**
         * A plain parcel whose first header is not an object header makes readObjectHeader throw.
         */
        val plain = Parcel.obtain().apply { writeInt(0x1234); writeInt(0); setDataPosition(0) }
        assertThrows(SafeParcelReader.ParseException::class.java) { readObjectHeader(plain) }
    }

    @Test
    fun accessorNamesAndReflectHelpers() {
        // Wraps propertyNameFromAccessorName for plain strings. Null means the method is not an
        // accessor with that prefix.
        fun name(method: String, prefix: String = "get", addPrefix: String? = null) =
            propertyNameFromAccessorName(Name.identifier(method), prefix, addPrefix = addPrefix)?.asString()
        // getter is rejected because the letter after get is lowercase, and get alone has nothing
        // after the prefix. addPrefix is put before the derived name, so getFoo gives isFoo.
        assertEquals("foo", name("getFoo"))
        assertNull(name("getter"))
        assertNull(name("get"))
        assertEquals("isFoo", name("getFoo", addPrefix = "is"))
        // A leading run of capitals is lowercased, except a capital followed by a lowercase
        // letter, which starts the next word. So URLValue gives urlValue, and URL alone gives url.
        assertEquals("urlValue", name("getURLValue"))
        assertEquals("url", name("getURL"))

        // A proxy whose every method returns null. The Check objects below never use their
        // descriptor argument.
        val descriptor = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(FunctionDescriptor::class.java)) { _, _, _ -> null } as FunctionDescriptor
        // invoke returns an empty string when the check passes and the description otherwise. The
        // assertions show checkFailureDescription giving null and the description in those two
        // cases.
        fun check(passes: Boolean) = object : Check {
            override fun getDescription() = "must be an operator"
            override fun check(functionDescriptor: FunctionDescriptor) = passes
            override fun invoke(functionDescriptor: FunctionDescriptor) = if (passes) "" else description
        }
        assertNull(checkFailureDescription(check(true), descriptor))
        assertEquals("must be an operator", checkFailureDescription(check(false), descriptor))

        // kotlin-reflect's descriptors, read through its own (internal) getDescriptor.
        fun descriptorOf(reflected: Any) = reflected.javaClass.getMethod("getDescriptor").invoke(reflected)
        // Substitutes Map's type parameters with HashMap's: Map's first parameter maps to the
        // default type of HashMap's first parameter.
        val map = descriptorOf(Map::class) as ClassDescriptor
        val hashMap = descriptorOf(HashMap::class) as ClassDescriptor
        val substitution = createTypeParameterSubstitution(map, hashMap)
        val key = map.declaredTypeParameters.first().typeConstructor
        assertEquals(hashMap.declaredTypeParameters.first().defaultType, substitution.get(key)!!.type)

        // Box's one property comes from compiled metadata, so its descriptor carries the proto,
        // name resolver and type table that readPropertySignature needs.
        val property = descriptorOf(Box::class.memberProperties.single()) as DeserializedPropertyDescriptor
        // With field = true the signature is the backing field's name and JVM type, count#I.
        val signature = readPropertySignature(property.proto, property.nameResolver, property.typeTable, field = true)
        assertEquals("count#I", signature!!.signature)
        // Without field, the same property gives null.
        assertNull(readPropertySignature(property.proto, property.nameResolver, property.typeTable))
    }

    @Test
    fun parsersJoinAndSimplify() {
        val twoDigits = ConstantNumberConsumer<Any?>("12")
        val threeDigits = ConstantNumberConsumer<Any?>("345")
        val modification = UnconditionalModification<Any?> { }
        // Joins two structures that each start with a number span. The adjacent spans merge into
        // one span holding both consumers, and the modification that sat between them moves into
        // the single following structure.
        val joined = concatParsers(listOf(
            ParserStructure(listOf(NumberSpanParserOperation(listOf(twoDigits)), modification), emptyList()),
            ParserStructure(listOf(NumberSpanParserOperation(listOf(threeDigits))), emptyList()),
        ))
        val span = joined.operations.single() as NumberSpanParserOperation
        assertEquals(listOf(twoDigits, threeDigits), span.consumers)
        assertEquals(listOf(modification), joined.followedBy.single().operations)
        // An empty list still yields a structure with one following structure that has no
        // operations.
        assertTrue(concatParsers(emptyList<ParserStructure<Any?>>()).followedBy.single().operations.isEmpty())
    }

    @Test
    fun buildJsonAppliesAndChecksItsSettings() {
        // With prettyPrint and a tab indent, every key goes on its own line after one tab.
        val pretty = buildJson { prettyPrint = true; prettyPrintIndent = "\t" }
        assertEquals("{\n\t\"a\": 1\n}", pretty.encodeToString(kotlinx.serialization.json.JsonObject.serializer(),
            kotlinx.serialization.json.buildJsonObject { put("a", kotlinx.serialization.json.JsonPrimitive(1)) }))
        // Array polymorphism cannot be combined with a custom class discriminator.
        assertThrows(IllegalArgumentException::class.java) { buildJson { useArrayPolymorphism = true; classDiscriminator = "kind" } }
        assertThrows(IllegalArgumentException::class.java) {
            // Nor with a discriminator mode other than the default.
            buildJson { useArrayPolymorphism = true; classDiscriminatorMode = ClassDiscriminatorMode.NONE }
        }
        // An indent is rejected while prettyPrint is off.
        assertThrows(IllegalArgumentException::class.java) { buildJson { prettyPrintIndent = "  " } }
        // An indent made of anything but whitespace is rejected.
        assertThrows(IllegalArgumentException::class.java) { buildJson { prettyPrint = true; prettyPrintIndent = "--" } }
    }

    @Test
    fun textAndGeometryHelpers() {
        val commands = ArrayList<EditCommand>()
        val gesture = SelectGesture.Builder().setSelectionArea(RectF(0f, 0f, 1f, 1f))
            .setGranularity(SelectGesture.GRANULARITY_WORD).setFallbackText("typed").build()
        // With fallback text set, the word-select gesture returns FALLBACK and commits that text
        // as typed, with the cursor after it.
        assertEquals(InputConnection.HANDWRITING_GESTURE_RESULT_FALLBACK, handleHandwritingGesture(gesture) { commands.add(it) })
        assertEquals(CommitTextCommand("typed", 1), commands.single())
        val bare = SelectGesture.Builder().setSelectionArea(RectF(0f, 0f, 1f, 1f)).setGranularity(SelectGesture.GRANULARITY_WORD).build()
        // The same gesture without fallback text returns FAILED.
        assertEquals(InputConnection.HANDWRITING_GESTURE_RESULT_FAILED, handleHandwritingGesture(bare) { commands.add(it) })

        // Runs selectWordRange on "one two three" and applies the commands it emits to a buffer,
        // then returns the text that is left.
        fun delete(range: TextRange, hidden: Boolean): String {
            val text = "one two three"
            val buffer = EditingBuffer(AnnotatedString(text), TextRange(0))
            selectWordRange(range, AnnotatedString(text), hidden) { it.applyTo(buffer) }
            return buffer.toString()
        }
        // Range 4 to 7 covers "two". With the flag false, the spaces on both sides stay, leaving
        // two spaces.
        assertEquals("one  three", delete(TextRange(4, 7), false))
        // With the flag true, one adjacent space is deleted as well.
        assertEquals("one three", delete(TextRange(4, 7), true))

        // For the false cases, each expected value is the first argument raised to at least the
        // second, capped at the third, minus the second. For example, 5, 2, 10 gives 3, and 3, 9,
        // 5 gives 5 - 9 = -4.
        assertEquals(listOf(3, 5, 2, 2, 0, 0, -4), listOf(
            offsetWithinRange(5, 2, 10, false), offsetWithinRange(5, 2, 10, true),
            offsetWithinRange(7, 5, 10, false), offsetWithinRange(7, 5, 10, true),
            offsetWithinRange(3, 5, 5, true), offsetWithinRange(3, 5, 5, false), offsetWithinRange(3, 9, 5, false),
        ))
        // The offset is the top-left corner and the size is added to it: 10 + 30 gives right 40,
        // and 20 + 40 gives bottom 60.
        assertEquals(Rect(10f, 20f, 40f, 60f), rectOf(Offset(10f, 20f), Size(30f, 40f)))
        val out = StringBuilder()
        // A given transform is applied, here giving #5. Without one, null, a char and a number are
        // appended as their text.
        out.appendElement(5) { "#$it" }
        out.appendElement(null, null)
        out.appendElement('c', null)
        out.appendElement(1.5, null)
        assertEquals("#5nullc1.5", out.toString())
        // Indexes 0 to 2 map to 1 to 3, and the other indexes tried, 3 and -1, map to 1.
        assertEquals(listOf(1, 2, 3, 1, 1), listOf(0, 1, 2, 3, -1).map(::typeForIndex))

        val first = IllegalStateException("first")
        // With an earlier exception, a failure in close is attached to it as suppressed instead of
        // being thrown.
        Closeable { throw IllegalArgumentException("close") }.closeFinally(first)
        assertEquals("close", first.suppressed.single().message)
        // Without an earlier exception, the failure in close is thrown.
        assertThrows(IllegalArgumentException::class.java) { Closeable { throw IllegalArgumentException() }.closeFinally(null) }
        // Calling closeFinally on a null Closeable throws nothing.
        null.closeFinally(null)

        assertTrue(createFontResolver(RuntimeEnvironment.getApplication()).resolve(FontFamily.Default).value is Typeface)
        // descriptionIcon returns the same instance on every call.
        assertSame(descriptionIcon(), descriptionIcon())
    }

    interface A
    interface B

    /**
     * Builds a Firebase component for type, optionally with one required dependency. Only the
     * dependency graph is checked, never the factory's value.
     */
    @Suppress("UNCHECKED_CAST")
    private fun component(type: Class<*>, dependency: Class<*>? = null): Component<*> = Component.builder(type as Class<Any>)
        .apply { if (dependency != null) add(Dependency.required(dependency)) }
        .factory { Any() }.build()

    @Test
    fun dependencyCyclesAndDuplicatesAreReported() {
        // A depends on B and B depends on nothing, so there is no cycle and nothing is thrown.
        detectDependencyCycles(arrayListOf(component(A::class.java, B::class.java), component(B::class.java)))
        val cycle = assertThrows(DependencyCycleException::class.java) {
            // A and B requiring each other form a cycle.
            detectDependencyCycles(arrayListOf(component(A::class.java, B::class.java), component(B::class.java, A::class.java)))
        }
        assertTrue(cycle.message!!.startsWith("Dependency cycle detected: "))
        val twice = assertThrows(IllegalArgumentException::class.java) {
            // Two components that provide the same type are rejected with
            // IllegalArgumentException.
            detectDependencyCycles(arrayListOf(component(A::class.java), component(A::class.java)))
        }
        assertTrue(twice.message!!.startsWith("Multiple components provide"))
    }

    @Test
    fun aLinkThatIsNotOnTheWebCountsAsDownloadedAndOpens() {
        var done: Boolean? = null
        val local = model.DownloadRequest(1, 3, "text/plain", "file:///tmp/a.txt", "a.txt", model.DownloadState.DELIVERED)
        val context = RuntimeEnvironment.getApplication()
        assertEquals(-1L, app.attachment.downloadAttachment(context, local) { done = it })
        assertEquals(true, done)

        // A file this device sent has no link: it opens from the registry, by name and size.
        val picked = android.net.Uri.parse("content://media/picked/7")
        // key returns a nullable value, and for this name and size it is expected to give one.
        app.chat2.DownloadRegistry.uris[app.chat2.DownloadRegistry.key("b.txt", 3)!!] = picked
        val screen = org.robolectric.Robolectric.buildActivity(android.app.Activity::class.java).setup().get()
        // The copy has an empty link, so openAttachment finds the uri in the registry by b.txt and
        // size 3. It then starts a chooser whose wrapped intent holds that uri.
        app.attachment.openAttachment(screen, local.copy(id = 2, link = "", originalFileName = "b.txt"))
        val chooser = org.robolectric.Shadows.shadowOf(screen).nextStartedActivity
        assertEquals(picked, chooser.getParcelableExtra<android.content.Intent>(android.content.Intent.EXTRA_INTENT)!!.data)
    }
}
