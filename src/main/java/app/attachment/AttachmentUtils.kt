/*
 * Collects unrelated helpers that share no state except one cached icon. The attachment part names
 * a local file per attachment, downloads it through the system DownloadManager, opens it through a
 * chooser intent, and renders it as a file row or an image preview. Both views move a status from
 * not downloaded to downloading to downloaded. The Parcel readers expect a header int per field,
 * take the field's size from it, read the value and then jump to the field's end. The rest covers
 * text-edit commands, accessor-to-property names, JSON builder checks, date-parser merging,
 * component cycle detection and property signatures.
 */
package app.attachment

import android.app.DownloadManager
import android.content.Context
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.Parcel
import android.os.Parcelable
import android.text.InputFilter
import android.text.method.TransformationMethod
import android.view.View
import android.view.ViewParent
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.HandwritingGesture
import android.view.inputmethod.InputConnection
import android.webkit.MimeTypeMap
import android.widget.TextView
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material3.Card
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathBuilder
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.font.AndroidFontLoader
import androidx.compose.ui.text.input.CommitTextCommand
import androidx.compose.ui.text.input.DeleteSurroundingTextCommand
import androidx.compose.ui.text.input.EditCommand
import androidx.compose.ui.text.input.SetSelectionCommand
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.core.content.FileProvider
import app.chat2.DownloadCompleteReceiver
import app.chat2.DownloadRegistry
import app.chat2.DownloadStatus
import app.chat2.PreviewColors
import chat.network.models.AttachmentDto
import chat.network.requests.DeliveryStatus
import chat.network.requests.DownloadRequest
import coil.compose.SubcomposeAsyncImage
import com.pririnor.pririnor_sdk.datasource.database.models.AttachmentDb
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader
import compat.registerReceiverCompat
import com.google.firebase.components.Component
import com.google.firebase.components.DependencyCycleException
import java.io.Closeable
import java.io.File
import kotlinx.datetime.internal.format.parser.NumberConsumer
import kotlinx.datetime.internal.format.parser.NumberSpanParserOperation
import kotlinx.datetime.internal.format.parser.ParserOperation
import kotlinx.datetime.internal.format.parser.ParserStructure
import kotlinx.datetime.internal.format.parser.UnconditionalModification
import kotlinx.serialization.json.ClassDiscriminatorMode
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder
import kotlinx.serialization.json.JsonConfiguration
import kotlin.reflect.jvm.internal.impl.descriptors.ClassDescriptor
import kotlin.reflect.jvm.internal.impl.descriptors.FunctionDescriptor
import kotlin.reflect.jvm.internal.impl.load.kotlin.MemberSignature
import kotlin.reflect.jvm.internal.impl.load.kotlin.memberSignatures
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf
import kotlin.reflect.jvm.internal.impl.metadata.deserialization.NameResolver
import kotlin.reflect.jvm.internal.impl.metadata.deserialization.TypeTable
import kotlin.reflect.jvm.internal.impl.metadata.deserialization.getExtensionOrNull
import kotlin.reflect.jvm.internal.impl.metadata.jvm.JvmProtoBuf
import kotlin.reflect.jvm.internal.impl.metadata.jvm.deserialization.JvmProtoBufUtil
import kotlin.reflect.jvm.internal.impl.name.Name
import kotlin.reflect.jvm.internal.impl.types.TypeConstructorSubstitution
import kotlin.reflect.jvm.internal.impl.types.typeUtil.asTypeProjection
import kotlin.reflect.jvm.internal.impl.util.Check
import androidx.compose.ui.text.font.AndroidFontResolveInterceptor
import androidx.compose.ui.text.font.FontFamilyResolverImpl
import kotlin.reflect.jvm.internal.impl.util.capitalizeDecapitalize.CapitalizeDecapitalizeKt

/**
 * Filled by descriptionIcon on its first call and returned unchanged afterwards; null until then.
 */
var cachedDescriptionIcon: ImageVector? = null

/**
 * Pure contract with no state and no bodies: a subclass must supply all five members.
 */
abstract class AttachmentUtils {
    abstract fun isEnabled(): Boolean

    abstract fun setAllCaps(allCaps: Boolean)

    abstract fun setEnabled(enabled: Boolean)

    abstract fun wrapTransformationMethod(method: TransformationMethod?): TransformationMethod?

    abstract fun getFilters(filters: Array<InputFilter>): Array<InputFilter>
}

/**
 * Handles any gesture by committing its fallback text in place of the gesture; newCursorPosition 1
 * puts the cursor after the inserted text. With no fallback text nothing is edited and the failed
 * code is returned, so the caller can tell from the result alone which path ran.
 */
fun handleHandwritingGesture(
    gesture: HandwritingGesture,
    onEdit: (EditCommand) -> Unit,
): Int {
    val fallbackText = gesture.fallbackText ?: return InputConnection.HANDWRITING_GESTURE_RESULT_FAILED

    onEdit(CommitTextCommand(fallbackText, 1))
    return InputConnection.HANDWRITING_GESTURE_RESULT_FALLBACK
}

fun walkViewParents(connection: InputConnection?, inSourceInfo: EditorInfo, view: TextView) {
    if (connection != null && inSourceInfo.hintText == null) {
        var parent: ViewParent? = view.parent
        while (parent is View) {
            parent = parent.parent
        }
    }
}

/**
 * When the text view is hidden, the range first grows over neighbouring whitespace that is not a
 * line break. It grows backward when the start side qualifies, otherwise forward. The range is then
 * deleted.
 */
fun selectWordRange(range: TextRange, text: AnnotatedString, isTextViewHidden: Boolean, onEdit: (EditCommand) -> Unit) {
    // Stays equal to range unless the hidden-view branch grows it, so with a visible view the
    // given range is deleted unchanged.
    var newRange = range
    if (isTextViewHidden) {
        var selectionStart = range.start
        var selectionEnd = range.end
        // A line feed stands in for the characters beyond the text bounds
        var cp0 = if (selectionStart > 0) Character.codePointBefore(text, selectionStart) else '\n'.code
        var cp1 = if (selectionEnd < text.length) Character.codePointAt(text, selectionEnd) else '\n'.code
        // Backward growth needs whitespace before the range and whitespace or punctuation after
        // it. Example: text "a  b" with range 3..4 covering "b" gives cp0 as the space at 2 and
        // cp1 as the line feed standing in past the end. If those pass the tests, the loop steps
        // back over both spaces and the range becomes 1..4.
        if (isWhitespaceExceptNewline(cp0) && (isWhitespace(cp1) || isPunctuation(cp1))) {
            do {
                // charCount keeps surrogate pairs whole, stepping 2 chars for a supplementary code
                // point. Stopping at 0 keeps codePointBefore from being asked for a position with
                // nothing before it.
                selectionStart -= Character.charCount(cp0)
                if (selectionStart == 0) {
                    break
                }
                cp0 = Character.codePointBefore(text, selectionStart)
            } while (isWhitespaceExceptNewline(cp0))
            newRange = TextRange(selectionStart, selectionEnd)
        } else if (isWhitespaceExceptNewline(cp1) && (isWhitespace(cp0) || isPunctuation(cp0))) {
            while (true) {
                // Reaching text.length ends the loop without reading past the end, and the range
                // then runs to the end of the text.
                selectionEnd += Character.charCount(cp1)
                if (selectionEnd != text.length) {
                    cp1 = Character.codePointAt(text, selectionEnd)
                    if (isWhitespaceExceptNewline(cp1)) {
                        continue
                    }
                }
                newRange = TextRange(selectionStart, selectionEnd)
                break
            }
        }
    }

    // Collapsing the selection at the range end and then deleting newRange.length characters
    // before it removes exactly the range. Both commands are handed to onEdit as one compound
    // command.
    val commands = arrayOf<EditCommand>(
        SetSelectionCommand(newRange.end, newRange.end),
        DeleteSurroundingTextCommand(newRange.length, 0)
    )
    onEdit(compoundEditCommand(commands))
}

fun propertyNameFromAccessorName(
    methodName: Name,
    prefix: String,
    removePrefix: Boolean = true,
    addPrefix: String? = null,
): Name? {
    // Special names give null without looking at any text.
    if (!methodName.isSpecial) {
        val identifier = methodName.identifier
        // The name must be longer than the prefix, and the character after the prefix must not be
        // a lowercase ASCII letter. So "getter" with prefix "get" gives null, while "getX"
        // continues.
        if (identifier.startsWith(prefix) && identifier.length != prefix.length) {
            val charAfterPrefix = identifier[prefix.length]
            if (charAfterPrefix !in 'a'..'z') {
                // addPrefix wins over removePrefix: the prefix is swapped for addPrefix with no
                // case change, e.g. "getFoo" with addPrefix "set" gives "setFoo".
                if (addPrefix != null) {
                    return Name.identifier(addPrefix + identifier.removePrefix(prefix))
                }
                // With removePrefix false and no addPrefix, the accessor name itself is the result
                // once it has passed the checks above.
                if (!removePrefix) {
                    return methodName
                }
                var name = identifier.removePrefix(prefix)
                if (name.isNotEmpty() && isUpperCaseCharAt(0, name)) {
                    // Example, if isUpperCaseCharAt holds for capitals: "URLValue" finds its first
                    // non-capital at 4, splits at 3 and gives "url" + "Value" = "urlValue". A name
                    // that is all capitals, such as "URL", becomes "url".
                    if (name.length != 1 && isUpperCaseCharAt(1, name)) {
                        // Lower the leading run of capitals, keeping the last one as the next word's start
                        val firstNotUpper = name.indices.firstOrNull { !isUpperCaseCharAt(it, name) }
                        name = if (firstNotUpper != null) {
                            val split = firstNotUpper - 1
                            CapitalizeDecapitalizeKt.toLowerCaseAsciiOnly(name.substring(0, split)) + name.substring(split)
                        } else {
                            CapitalizeDecapitalizeKt.toLowerCaseAsciiOnly(name)
                        }
                    } else {
                        // A single leading capital is lowered on its own, so "Foo" becomes "foo"
                        // and "X" becomes "x".
                        val first = name[0]
                        if (first in 'A'..'Z') {
                            name = Character.toLowerCase(first) + name.substring(1)
                        }
                    }
                }
                // A result that is not a valid identifier gives null rather than a Name.
                if (Name.isValidIdentifier(name)) {
                    return Name.identifier(name)
                }
            }
        }
    }
    return null
}

/**
 * Returns the check's description only when the check fails for the descriptor, and null when it
 * passes.
 */
fun checkFailureDescription(check: Check, functionDescriptor: FunctionDescriptor): String? =
    if (!check.check(functionDescriptor)) check.description else null

/**
 * Throws with the size shown in decimal and hex, e.g. "Expected size 8 got 4 (0x4)"; matching
 * sizes return with no effect.
 */
fun checkSize(parcel: Parcel, size: Int, expected: Int) {
    if (size != expected) {
        throw SafeParcelReader.ParseException("Expected size $expected got $size (0x${Integer.toHexString(size)})", parcel)
    }
}

/**
 * end is the position returned by readObjectHeader; any other position after an object's fields
 * have been read throws.
 */
fun checkFullyRead(parcel: Parcel, end: Int) {
    if (parcel.dataPosition() != end) {
        throw SafeParcelReader.ParseException("Overread allowed size end=$end", parcel)
    }
}

/**
 * Reads the size from header, which may consume one more int for the long form, then applies the
 * same test as checkSize.
 */
fun readAndCheckSize(parcel: Parcel, header: Int, expected: Int) {
    val size = readHeaderSize(parcel, header)
    if (size != expected) {
        throw SafeParcelReader.ParseException(
            "Expected size $expected got $size (0x${Integer.toHexString(size)})",
            parcel
        )
    }
}

/**
 * Every variable-length reader follows this shape. It takes the size and remembers where the
 * payload starts. A size of 0 returns null without reading. Otherwise it reads and then jumps to
 * start + size, so the next field begins at the recorded end whatever the read consumed.
 */
fun readString(parcel: Parcel, header: Int): String? {
    val size = readHeaderSize(parcel, header)
    val start = parcel.dataPosition()
    if (size == 0) {
        return null
    }
    val ret = parcel.readString()
    parcel.setDataPosition(start + size)
    return ret
}

/**
 * Same size-then-jump shape as readString, reading an array of T through creator.
 */
fun <T> readTypedArray(parcel: Parcel, header: Int, creator: Parcelable.Creator<T>): Array<T>? {
    val size = readHeaderSize(parcel, header)
    val start = parcel.dataPosition()
    if (size == 0) {
        return null
    }
    val ret = parcel.createTypedArray(creator)
    parcel.setDataPosition(start + size)
    return ret
}

/**
 * Like readTypedArray but yields an ArrayList; a size of 0 gives null, not an empty list.
 */
fun <T> readTypedList(parcel: Parcel, header: Int, creator: Parcelable.Creator<T>): ArrayList<T>? {
    val size = readHeaderSize(parcel, header)
    val start = parcel.dataPosition()
    if (size == 0) {
        return null
    }
    val ret = parcel.createTypedArrayList(creator)
    parcel.setDataPosition(start + size)
    return ret
}

/**
 * Fixed-width field: the header must declare exactly 8 bytes, or a ParseException is thrown before
 * anything is read.
 */
fun readLong(parcel: Parcel, parcelableSize: Int): Long {
    readAndCheckSize(parcel, parcelableSize, 8)
    return parcel.readLong()
}

/**
 * The header must declare exactly 4 bytes.
 */
fun readInt(parcel: Parcel, parcelableSize: Int): Int {
    readAndCheckSize(parcel, parcelableSize, 4)
    return parcel.readInt()
}

/**
 * Stored as a 4-byte int; any nonzero value reads as true.
 */
fun readBoolean(parcel: Parcel, parcelableSize: Int): Boolean {
    readAndCheckSize(parcel, parcelableSize, 4)
    return parcel.readInt() != 0
}

/**
 * Reads the object's header int, then the payload size, and returns the position where the payload
 * ends; callers pass that value to checkFullyRead. Here end holds the size and size holds the end
 * position.
 */
fun readObjectHeader(parcel: Parcel): Int {
    val header = parcel.readInt()
    val end: Int = readHeaderSize(parcel, header)
    val start: Int = parcel.dataPosition()
    // The low 16 bits must carry the object header id
    if (header.toChar() != '\u4f45') {
        throw SafeParcelReader.ParseException("Expected object header. Got 0x" + Integer.toHexString(header), parcel)
    }
    // size < start catches Int overflow of the sum, and size > dataSize() rejects payloads longer
    // than the parcel. Example: start 12 and a size of 40 give 52, which is valid only if the
    // parcel holds at least 52 bytes.
    val size = end + start
    if (size < start || size > parcel.dataSize()) {
        val message = "Size read is invalid start=$start end=$size"
        throw SafeParcelReader.ParseException(message, parcel)
    }
    return size
}

/**
 * Moves past one field's payload without reading it, so a field can be passed over without knowing
 * its type.
 */
fun skipField(parcel: Parcel, parcelableSize: Int) {
    val skip = readHeaderSize(parcel, parcelableSize)
    val dataPos = parcel.dataPosition()
    val newPos = dataPos + skip
    parcel.setDataPosition(newPos)
}

/**
 * Same size-then-jump shape; a zero size gives a null binder.
 */
fun readBinder(parcel: Parcel, parcelableSize: Int): IBinder? {
    val size = readHeaderSize(parcel, parcelableSize)
    val start = parcel.dataPosition()
    if (size == 0) {
        return null
    }
    val ret = parcel.readStrongBinder()
    parcel.setDataPosition(start + size)
    return ret
}

/**
 * Same shape; a zero size gives null rather than an empty array.
 */
fun readIntArray(parcel: Parcel, parcelableSize: Int): IntArray? {
    val size = readHeaderSize(parcel, parcelableSize)
    val start = parcel.dataPosition()
    if (size == 0) {
        return null
    }
    val ret = parcel.createIntArray()
    parcel.setDataPosition(start + size)
    return ret
}

/**
 * Same shape; a zero size gives a null Bundle.
 */
fun readBundle(parcel: Parcel, parcelableSize: Int): Bundle? {
    val size = readHeaderSize(parcel, parcelableSize)
    val start = parcel.dataPosition()
    if (size == 0) {
        return null
    }
    val ret = parcel.readBundle()
    parcel.setDataPosition(start + size)
    return ret
}

/**
 * The creator reads the payload itself. Jumping to start + size afterwards keeps the position
 * right even if the creator reads less than the field holds.
 */
fun <T : Parcelable> readParcelable(parcel: Parcel, parcelableSize: Int, creator: Parcelable.Creator<T>): T? {
    val size = readHeaderSize(parcel, parcelableSize)
    val start = parcel.dataPosition()
    if (size == 0) {
        return null
    }
    val ret = creator.createFromParcel(parcel)
    parcel.setDataPosition(start + size)
    return ret
}

// A size of 0xffff in the header means the real size follows as a separate int
fun readHeaderSize(parcel: Parcel, header: Int): Int {
    return if ((header and -0x10000) != -0x10000) {
        header shr 16 and 0xffff
    } else {
        parcel.readInt()
    }
}

/**
 * Maps index 0, 1 and 2 to types 1, 2 and 3; any other index, negative ones included, falls back
 * to 1.
 */
fun typeForIndex(index: Int): Int {
    for (type in intArrayOf(1, 2, 3)) {
        if (type - 1 == index) {
            return type
        }
    }
    return 1
}

/**
 * Builds "<id>_<name>" and turns every slash and backslash into an underscore, so the name stays
 * inside dir. Example: id 42 and "a/b.pdf" give "42_a_b.pdf"; a null name gives "42_file". Callers
 * rely on this exact name to find a finished download.
 */
fun attachmentFile(dir: File, attachment: DownloadRequest): File =
    File(dir, "${attachment.id}_${attachment.originalFileName ?: "file"}".replace('/', '_').replace('\\', '_'))

/**
 * Tries three sources in order: the local copy, then a file or content link, then a registry
 * lookup for blank links. The external attachments folder is used when present and internal
 * storage otherwise, the same choice the composables make.
 */
fun openAttachment(context: Context, attachment: DownloadRequest) {
    val dir = context.getExternalFilesDir("attachments") ?: context.filesDir
    val file = attachmentFile(dir, attachment)
    if (file.exists()) {
        // The file is shared through a FileProvider URI whose authority is the package name plus
        // ".provider"; the read grant below lets the chosen app open it.
        val uri = FileProvider.getUriForFile(context, context.packageName + ".provider", file)
        val ext = file.extension
        var mime = attachment.contentType
        MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext)?.let { mime = it }
        val intent = android.content.Intent(android.content.Intent.ACTION_VIEW).apply {
            setDataAndType(uri, mime ?: "*/*")
            addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        context.startActivity(android.content.Intent.createChooser(intent, "Открыть с помощью"))
        return
    }
    // This branch does not return, but the blank-link branch below cannot run after it, because
    // these links are not blank.
    if (attachment.link.startsWith("file://") || attachment.link.startsWith("content://")) {
        val uri = Uri.parse(attachment.link)
        val ext = uri.lastPathSegment?.substringAfterLast('.', "") ?: ""
        var mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext) ?: attachment.contentType
        val intent = android.content.Intent(android.content.Intent.ACTION_VIEW).apply {
            setDataAndType(uri, mime ?: "*/*")
            addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        context.startActivity(android.content.Intent.createChooser(intent, "Открыть с помощью"))
    }
    // Blank links are resolved through DownloadRegistry by file name and size; a missing key or
    // entry opens nothing.
    if (attachment.link.isBlank()) {
        val key = DownloadRegistry.key(attachment.originalFileName, attachment.fileSize.toLong())
        val registryUri = if (key != null) DownloadRegistry.uris[key] else null
        registryUri?.let { uri ->
            val ext = uri.lastPathSegment?.substringAfterLast('.', "") ?: ""
            var mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext)
            if (mime == null) mime = attachment.contentType ?: "*/*"
            val intent = android.content.Intent(android.content.Intent.ACTION_VIEW).apply {
                setDataAndType(uri, mime)
                addFlags(android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            context.startActivity(android.content.Intent.createChooser(intent, "Открыть с помощью"))
        }
    }
}

/**
 * Only http and https links go through DownloadManager. Any other link is treated as already
 * available: it reports success at once and returns -1 in place of a download id.
 */
fun downloadAttachment(context: Context, attachment: DownloadRequest, onResult: (Boolean) -> Unit): Long {
    if (!attachment.link.startsWith("http://") && !attachment.link.startsWith("https://")) {
        onResult(true)
        return -1
    }
    val appContext = context.applicationContext
    val dir = appContext.getExternalFilesDir("attachments") ?: appContext.filesDir
    val file = attachmentFile(dir, attachment)
    val request = DownloadManager.Request(Uri.parse(attachment.link)).apply {
        setTitle(attachment.originalFileName)
        setDescription("Скачивание")
        setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
        // Saves under the attachments folder with the name from attachmentFile, so file.exists()
        // in the composables finds the finished download when the external folder is present.
        setDestinationInExternalFilesDir(
            appContext,
            "attachments",
            file.name,
        )
    }
    val dm = appContext.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
    val id = dm.enqueue(request)
    // The receiver gets the enqueued id, the manager and onResult, and is registered on the
    // application context rather than the caller's context.
    val receiver = DownloadCompleteReceiver(id, dm, onResult, appContext)
    appContext.registerReceiverCompat(receiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
    return id
}

/**
 * Shows a file attachment as an icon circle beside its name and size. Tapping the arrow starts a
 * download and shows a spinner; the callback then sets the status to downloaded on success or back
 * to not downloaded on failure. Only a downloaded row is clickable, and a click opens the file.
 */
@Composable
fun AttachmentFileItem(
    attachment: DownloadRequest,
    isMyMessage: Boolean,
) {
    val context = LocalContext.current
    val dir = context.getExternalFilesDir("attachments") ?: context.filesDir
    // remember has no key, so the file and the initial status are fixed for as long as this item
    // stays in composition.
    val file = remember { attachmentFile(dir, attachment) }
    val status = remember { mutableStateOf(if (file.exists()) DownloadStatus.DOWNLOADED else DownloadStatus.NOT_DOWNLOADED) }
    val downloadId = remember { mutableStateOf<Long?>(null) }
    val clickModifier = if (status.value == DownloadStatus.DOWNLOADED) Modifier.clickable { openAttachment(context, attachment) } else Modifier

    Row(modifier = clickModifier) {
        Card(modifier = Modifier.size(48.dp), shape = CircleShape) {
            when (status.value) {
                DownloadStatus.NOT_DOWNLOADED -> {
                    IconButton(onClick = {
                        status.value = DownloadStatus.DOWNLOADING
                        downloadId.value = downloadAttachment(context, attachment) { success ->
                            status.value = if (success) DownloadStatus.DOWNLOADED else DownloadStatus.NOT_DOWNLOADED
                        }
                    }) {
                        Icon(Icons.Filled.KeyboardArrowDown, contentDescription = null)
                    }
                }
                DownloadStatus.DOWNLOADING -> CircularProgressIndicator()
                else -> Icon(descriptionIcon(), contentDescription = null)
            }
        }
        Spacer(Modifier.width(8.dp))
        Column(
            modifier = Modifier.height(48.dp).padding(vertical = 6.dp),
            verticalArrangement = Arrangement.Center,
        ) {
            Text(
                text = attachment.originalFileName ?: "",
                color = if (isMyMessage) Color.White else Color.Black,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.bodyMedium,
            )
            val size = attachment.fileSize
            // Picks the unit from floor(log base 1024 of the size). Example: 1536 bytes gives a
            // ratio of about 1.06, index 1 and "1.50 KB"; 1048576 gives index 2 and "1.00 MB".
            // String.format follows the default locale, so the decimal mark may be a comma. Zero
            // is handled apart because log(0) is negative infinity.
            val sizeText = if (size == 0) {
                "0 Bytes"
            } else {
                val units = listOf("Bytes", "KB", "MB", "GB", "TB", "PB", "EB", "ZB", "YB")
                val bytes = size.toDouble()
                val unitIndex = Math.floor(Math.log(bytes) / Math.log(1024.0)).toInt()
                String.format("%.2f " + units[unitIndex], bytes / Math.pow(1024.0, unitIndex.toDouble()))
            }
            Text(
                text = sizeText,
                color = if (isMyMessage) Color.White else Color.Black,
                style = MaterialTheme.typography.titleSmall,
            )
        }
    }
}

/**
 * Shows an image attachment as a cropped preview, with a download or cancel control on top and a
 * delivery badge for items not yet delivered.
 */
@Composable
fun AttachmentPreview(
    attachment: DownloadRequest,
    isMyMessage: Boolean,
    modifier: Modifier,
) {
    val context = LocalContext.current
    val dir = context.getExternalFilesDir("attachments") ?: context.filesDir
    val file = remember { attachmentFile(dir, attachment) }
    val status = remember { mutableStateOf(if (file.exists()) DownloadStatus.DOWNLOADED else DownloadStatus.NOT_DOWNLOADED) }
    val downloadId = remember { mutableStateOf<Long?>(null) }
    val loadImage = remember { mutableStateOf(false) }
    val sizeModifier = Modifier.width(160.dp).heightIn(min = 120.dp, max = 240.dp)
    val background = PreviewColors.background
    val clickModifier = if (status.value == DownloadStatus.DOWNLOADED) Modifier.clickable { openAttachment(context, attachment) } else Modifier

    // Starts one automatic download the first time the status is not downloaded. loadImage stays
    // true afterwards, so a failed or cancelled download is not restarted here and retrying is
    // left to the arrow button.
    LaunchedEffect(status.value) {
        if (status.value == DownloadStatus.NOT_DOWNLOADED && !loadImage.value) {
            loadImage.value = true
            status.value = DownloadStatus.DOWNLOADING
            downloadId.value = downloadAttachment(
                context,
                attachment,
            ) { success ->
                status.value = if (success) DownloadStatus.DOWNLOADED else DownloadStatus.NOT_DOWNLOADED
            }
        }
    }

    Box(contentAlignment = Alignment.Center) {
        // Looked up again only when the name or size changes.
        val registryUri = remember(attachment.originalFileName, attachment.fileSize) {
            val key = DownloadRegistry.key(attachment.originalFileName, attachment.fileSize.toLong())
            if (key != null) DownloadRegistry.uris[key] else null
        }
        // Picks what the image loader shows: the local file when downloaded and present, else a
        // URI from a local-style link, else the registry URI. Before the download finishes, the
        // model is null.
        val model: Any? = when {
            status.value == DownloadStatus.DOWNLOADED && file.exists() -> file
            status.value == DownloadStatus.DOWNLOADED -> {
                when {
                    attachment.link.startsWith("file://") ||
                    attachment.link.startsWith("/storage") ||
                    attachment.link.startsWith("content://") -> Uri.parse(attachment.link)
                    else -> registryUri
                }
            }
            else -> null
        }
        SubcomposeAsyncImage(
            model = model,
            contentDescription = attachment.originalFileName,
            modifier = sizeModifier
                .clipShape(RoundedCornerShape(8.dp))
                .background(background, RectangleShape)
                .then(clickModifier),
            loading = { CircularProgressIndicator() },
            error = { Icon(descriptionIcon(), contentDescription = null) },
            contentScale = ContentScale.Crop,
        )

        // The overlay follows the status: the arrow starts a download, the spinner with a close
        // button cancels one, and a downloaded preview has no overlay.
        when (status.value) {
            DownloadStatus.NOT_DOWNLOADED -> {
                IconButton(
                    onClick = {
                        status.value = DownloadStatus.DOWNLOADING
                        downloadId.value = downloadAttachment(
                            context,
                            attachment,
                        ) { success ->
                            status.value =
                                if (success) DownloadStatus.DOWNLOADED else DownloadStatus.NOT_DOWNLOADED
                        }
                    }
                ) {
                    Icon(Icons.Filled.KeyboardArrowDown, contentDescription = null)
                }
            }
            DownloadStatus.DOWNLOADING -> {
                Box(modifier = Modifier.matchParentSize(), contentAlignment = Alignment.Center) {
                    Box(
                        modifier = Modifier.background(Color(0x99060606), CircleShape).padding(0.dp),
                        contentAlignment = Alignment.Center,
                    ) {
                        CircularProgressIndicator(color = Color.White)
                        // Cancelling removes the download from DownloadManager when an id is known
                        // and resets the status, which brings the arrow back. The LaunchedEffect
                        // does not restart the download, because loadImage is already true.
                        IconButton(
                            onClick = {
                                downloadId.value?.let { id ->
                                    (context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
                                        .remove(id)
                                }
                                downloadId.value = null
                                status.value = DownloadStatus.NOT_DOWNLOADED
                            },
                        ) {
                            Icon(Icons.Filled.Close, contentDescription = null, tint = Color.White)
                        }
                    }
                }
            }
            else -> Unit
        }
        // The badge is shown for every status except delivered, and is tinted with the error color
        // only for not delivered.
        if (attachment.status != DeliveryStatus.DELIVERED) {
            Box(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(4.dp)
                    .clipShape(CircleShape)
                    .background(MaterialTheme.colorScheme.secondary, RectangleShape),
                contentAlignment = Alignment.Center,
            ) {
                val icon = deliveryIcon(attachment.status)
                val color = when (attachment.status) {
                    DeliveryStatus.NOT_DELIVERED -> MaterialTheme.colorScheme.error
                    else -> Color.White
                }
                Icon(
                    painter = icon,
                    contentDescription = null,
                    modifier = Modifier.padding(4.dp),
                    tint = color,
                )
            }
        }
    }
}

/**
 * Runs builderAction on a builder taken from Json.Default and checks for option combinations that
 * are not accepted, throwing IllegalArgumentException on the first one found. The returned
 * instance comes from Json(from, builderAction), so builderAction runs a second time there.
 */
fun buildJson(builderAction: JsonBuilder.() -> Unit): Json {
    val from = Json.Default
    val builder = JsonBuilder(from)
    builder.builderAction()
    val classDiscriminator = builder.classDiscriminator
    val classDiscriminatorMode = builder.classDiscriminatorMode
    val prettyPrintIndent = builder.prettyPrintIndent
    // Array polymorphism needs the default discriminator "type" and the POLYMORPHIC mode.
    if (builder.useArrayPolymorphism) {
        if (classDiscriminator != "type") {
            throw IllegalArgumentException("Class discriminator should not be specified when array polymorphism is specified")
        }
        if (classDiscriminatorMode != ClassDiscriminatorMode.POLYMORPHIC) {
            throw IllegalArgumentException("useArrayPolymorphism option can only be used if classDiscriminatorMode in a default POLYMORPHIC state.")
        }
    }
    // Four spaces is the default indent. Without pretty printing any other indent throws; with it,
    // a custom indent may hold only space, tab, CR and LF.
    if (!builder.prettyPrint) {
        if (prettyPrintIndent != "    ") {
            throw IllegalArgumentException("Indent should not be specified when default printing mode is used")
        }
    } else if (prettyPrintIndent != "    ") {
        for (c in prettyPrintIndent) {
            if (c != ' ' && c != '\t' && c != '\r' && c != '\n') {
                throw IllegalArgumentException(
                    "Only whitespace, tab, newline and carriage return are allowed as pretty print symbols. Had $prettyPrintIndent"
                )
            }
        }
    }
    val configuration = JsonConfiguration(
        encodeDefaults = builder.encodeDefaults,
        ignoreUnknownKeys = builder.ignoreUnknownKeys,
        isLenient = builder.isLenient,
        allowStructuredMapKeys = builder.allowStructuredMapKeys,
        prettyPrint = builder.prettyPrint,
        explicitNulls = builder.explicitNulls,
        prettyPrintIndent = builder.prettyPrintIndent,
        coerceInputValues = builder.coerceInputValues,
        useArrayPolymorphism = builder.useArrayPolymorphism,
        classDiscriminator = builder.classDiscriminator,
        allowSpecialFloatingPointValues = builder.allowSpecialFloatingPointValues,
        useAlternativeNames = builder.useAlternativeNames,
        decodeEnumsCaseInsensitive = builder.decodeEnumsCaseInsensitive,
        allowTrailingComma = builder.allowTrailingComma,
        allowComments = builder.allowComments,
        classDiscriminatorMode = builder.classDiscriminatorMode,
    )
    return Json(from, builderAction)
}

/**
 * Example: offset (2, 3) and size 10x4 give the rect from (2, 3) to (12, 7).
 */
fun rectOf(offset: Offset, size: Size): Rect =
    Rect(offset.x, offset.y, offset.x + size.width, offset.y + size.height)

/**
 * Traces with start 10 and end 20: offset 15 with fromEnd false passes start <= offset and gives
 * 15 - 10 = 5. Offset 3 with fromEnd false fails that test but passes 10 > 3 and gives 3. Offset
 * 25 with fromEnd true fails 10 > 25, passes 10 <= 25 and gives 15. With start >= end the result
 * is 0 for fromEnd and end - start otherwise.
 */
fun offsetWithinRange(offset: Int, start: Int, end: Int, fromEnd: Boolean): Int {
    if (start < end) {
        if (if (!fromEnd) start <= offset else end - start > offset) {
            return if (fromEnd) offset else offset - start
        }
        if (if (fromEnd) start <= offset else end - start > offset) {
            return if (!fromEnd) offset else offset - start
        }
        // Only fromEnd false returns 0 here; fromEnd true falls through to end - start, e.g. start
        // 10, end 15 and offset 7 give 5.
        if (!fromEnd) {
            return 0
        }
    } else if (fromEnd) {
        return 0
    }
    return end - start
}

/**
 * Order matters: transform, when given, wins. Otherwise null or a CharSequence is appended as a
 * CharSequence, a Char as a character rather than its code, and anything else through toString.
 */
fun <T> StringBuilder.appendElement(element: T, transform: ((T) -> CharSequence)?) {
    when {
        transform != null -> append(transform(element))
        element == null || element is CharSequence -> append(element as CharSequence?)
        element is Char -> append(element)
        else -> append(element.toString())
    }
}

/**
 * Clips drawing to shape through a graphics layer; clipBounds uses the layer's default rectangle
 * shape.
 */
fun Modifier.clipShape(shape: Shape): Modifier = graphicsLayer(shape = shape, clip = true)

fun Modifier.clipBounds(): Modifier = graphicsLayer(clip = true)

/**
 * With no pending cause, a failure in close propagates. With one, a close failure is attached to
 * cause as suppressed, so the original exception is the one the caller sees. A null receiver does
 * nothing.
 */
fun Closeable?.closeFinally(cause: Throwable?) {
    if (this != null) {
        if (cause == null) {
            close()
        } else {
            try {
                close()
            } catch (closeException: Throwable) {
                cause.addSuppressed(closeException)
            }
        }
    }
}

/**
 * Folds from the last parser to the first, so each parser gets everything after it appended at
 * every branch end; an empty list yields an empty structure. The result is simplified once,
 * starting with no pending modifications.
 */
internal fun <T> concatParsers(parsers: List<ParserStructure<T>>): ParserStructure<T> {
    var result = ParserStructure<T>(emptyList(), emptyList())
    if (parsers.isNotEmpty()) {
        val iterator = parsers.listIterator(parsers.size)
        while (iterator.hasPrevious()) {
            result = appendParser(iterator.previous(), result)
        }
    }
    return simplifyParser(result, emptyList())
}

/**
 * Appends other at every leaf. A leaf takes other's operations after its own and other's branches
 * as its own; an inner node keeps its operations and recurses into each branch. Example: leaf [a]
 * plus [b] with branches X and Y gives [a, b] with branches X and Y.
 */
internal fun <T> appendParser(parser: ParserStructure<T>, other: ParserStructure<T>): ParserStructure<T> =
    if (parser.followedBy.isEmpty()) {
        ParserStructure(parser.operations + other.operations, other.followedBy)
    } else {
        ParserStructure(parser.operations, parser.followedBy.map { appendParser(it, other) })
    }

/**
 * Rebuilds the tree while walking it top down. Adjacent number spans are merged into one,
 * unconditional modifications are lifted out and carried down to the leaves, and empty
 * intermediate nodes are collapsed into their branches.
 */
internal fun <T> simplifyParser(
    parser: ParserStructure<T>,
    unconditionalModifications: List<UnconditionalModification<T>>,
): ParserStructure<T> {
    val newOperations = mutableListOf<ParserOperation<T>>()
    val newUnconditionalModifications = unconditionalModifications.toMutableList()
    var currentNumberSpan: MutableList<NumberConsumer<T>>? = null
    for (operation in parser.operations) {
        if (operation is NumberSpanParserOperation) {
            // Spans separated only by modifications still merge, because only an operation of
            // another kind flushes the span at the check below.
            if (currentNumberSpan != null) {
                currentNumberSpan.addAll(operation.consumers)
                continue
            }
            currentNumberSpan = operation.consumers.toMutableList()
            continue
        }
        if (operation is UnconditionalModification) {
            // Collected rather than kept in place; these reach the tree only at the leaves.
            newUnconditionalModifications.add(operation)
            continue
        }
        if (currentNumberSpan != null) {
            newOperations.add(NumberSpanParserOperation(currentNumberSpan))
            currentNumberSpan = null
        }
        newOperations.add(operation)
    }
    var mergedTails: List<ParserStructure<T>> = mutableListOf<ParserStructure<T>>().apply {
        for (next in parser.followedBy) {
            // Each branch inherits every modification gathered so far on this path.
            val simplified = simplifyParser(next, newUnconditionalModifications)
            // A simplified branch with no operations is replaced by its own branches, or kept when
            // it is a leaf, so no empty step remains between this node and its tails.
            val tails = if (simplified.operations.isEmpty()) {
                simplified.followedBy.ifEmpty { listOf(simplified) }
            } else {
                listOf(simplified)
            }
            addAll(tails)
        }
    }
    // At a leaf, the collected modifications become the operations of one final tail, so they run
    // after all parsing on the path.
    if (mergedTails.isEmpty()) {
        mergedTails = listOf(ParserStructure(newUnconditionalModifications, emptyList()))
    }
    if (currentNumberSpan == null) {
        return ParserStructure(newOperations, mergedTails)
    }
    // A trailing number span is merged into tails that also start with one
    if (mergedTails.any { it.operations.firstOrNull() is NumberSpanParserOperation }) {
        val span = currentNumberSpan
        // Each tail gets the span: merged with a leading span, on its own for an empty tail, or
        // placed in front of any other first operation. Example: span [hh] with tails starting
        // [mm] and ":" gives [hh mm], and [hh] followed by ":".
        val newTails = mergedTails.map { tail ->
            val firstOperation = tail.operations.firstOrNull()
            when {
                firstOperation is NumberSpanParserOperation -> ParserStructure(
                    listOf(NumberSpanParserOperation(span + firstOperation.consumers)) + tail.operations.drop(1),
                    tail.followedBy
                )
                firstOperation == null -> ParserStructure(listOf(NumberSpanParserOperation(span)), tail.followedBy)
                else -> ParserStructure(listOf(NumberSpanParserOperation(span)) + tail.operations, tail.followedBy)
            }
        }
        return ParserStructure(newOperations, newTails)
    }
    // When no tail starts with a span, the pending span stays at the end of this node's own
    // operations.
    newOperations.add(NumberSpanParserOperation(currentNumberSpan))
    return ParserStructure(newOperations, mergedTails)
}

internal fun createFontResolver(context: Context): FontFamilyResolverImpl {
    val fontLoader = AndroidFontLoader(context)
    // fontWeightAdjustment is only read from API 31 on; older devices use 0.
    val fontWeightAdjustment = if (Build.VERSION.SDK_INT >= 31) context.resources.configuration.fontWeightAdjustment else 0
    val interceptor = AndroidFontResolveInterceptor(fontWeightAdjustment)
    return FontFamilyResolverImpl(fontLoader, interceptor)
}

/**
 * Pairs type parameters by position, and zip drops the extras when the two classes declare
 * different counts. Example: from <A, B> and to <X> maps only A to X.
 */
fun createTypeParameterSubstitution(from: ClassDescriptor, to: ClassDescriptor): TypeConstructorSubstitution {
    val fromConstructors = from.declaredTypeParameters.map { it.typeConstructor }
    val toProjections = to.declaredTypeParameters.map { it.defaultType.asTypeProjection() }
    return TypeConstructorSubstitution.createByConstructorsMap(fromConstructors.zip(toProjections).toMap())
}

/**
 * Throws when two value components share a key, or when the graph has a cycle. The ordering
 * pass removes nodes with no dependents one at a time, and whatever cannot be removed is left
 * over.
 */
@Suppress("UNCHECKED_CAST")
fun detectDependencyCycles(components: ArrayList<Component<*>>) {
    val graph = HashMap<ComponentKey, MutableSet<ComponentNode>>(components.size)
    for (component in components) {
        val node = ComponentNode(component)
        for (qualified in component.providedInterfaces) {
            // Keys built from the same qualified type by value and by other components are counted
            // apart. Only a value component rejects a second provider.
            val isUnique = component.isValue
            val dep = ComponentKey(qualified, !isUnique)
            if (!graph.containsKey(dep)) {
                graph[dep] = HashSet()
            }
            // The entry was put in just above when it was missing, so this lookup finds it.
            val providers = graph[dep]!!
            if (providers.isNotEmpty() && isUnique) {
                throw IllegalArgumentException("Multiple components provide $qualified.")
            }
            providers.add(node)
        }
    }
    for (providers in graph.values) {
        for (node in providers) {
            // node.dependencies collects the providers this node depends on, and target.dependents
            // collects the dependents, so no dependents marks a node nothing depends on.
            for (dependency in node.component.dependencies) {
                // Only direct-injection dependencies add edges, and one with no provider is skipped
                // here rather than reported.
                if (dependency.isDirectInjection) {
                    val isSet = dependency.isSet
                    // The key flag is isSet here, while providers were stored under !isValue. So a
                    // set dependency finds non-value providers, and any other dependency finds
                    // value providers.
                    val targets = graph[ComponentKey(dependency.getInterface(), isSet)] ?: continue
                    for (target in targets) {
                        node.dependencies.add(target)
                        target.dependents.add(node)
                    }
                }
            }
        }
    }
    // A node is counted once even if it provides several interfaces, since the same node object
    // sits under each of its keys.
    val nodes = HashSet<ComponentNode>()
    for (providers in graph.values) {
        nodes.addAll(providers)
    }
    // Nodes nothing depends on are the starting roots; the order in which they are removed does
    // not change the count.
    val roots = HashSet<ComponentNode>()
    for (node in nodes) {
        if (node.dependents.isEmpty()) {
            roots.add(node)
        }
    }
    var visited = 0
    while (roots.isNotEmpty()) {
        val node = roots.iterator().next()
        roots.remove(node)
        visited++
        for (target in node.dependencies) {
            // Removing a node drops it from the dependents of each of its dependencies, and a
            // dependency left with none becomes a root. Example: if A needs B and B needs A, there
            // is no root and visited stays 0.
            target.dependents.remove(node)
            if (target.dependents.isEmpty()) {
                roots.add(target)
            }
        }
    }
    // If every component was removed, there is no cycle.
    if (visited == components.size) {
        return
    }
    val cycle = ArrayList<Component<*>>()
    // Left-over nodes that still have both dependents and dependencies are reported as the cycle.
    for (node in nodes) {
        if (node.dependents.isNotEmpty() && node.dependencies.isNotEmpty()) {
            cycle.add(node.component)
        }
    }
    throw DependencyCycleException(cycle)
}

/**
 * Built once into a 24 by 24 viewport and cached in cachedDescriptionIcon; later calls return the
 * same instance.
 */
fun descriptionIcon(): ImageVector {
    cachedDescriptionIcon?.let { return it }
    val builder = ImageVector.Builder(
        name = "Outlined.Description",
        defaultWidth = 24.dp,
        defaultHeight = 24.dp,
        viewportWidth = 24f,
        viewportHeight = 24f,
        autoMirror = false,
    )
    val path = PathBuilder().apply {
        moveTo(8f, 16f)
        horizontalLineToRelative(8f)
        verticalLineToRelative(2f)
        lineTo(8f, 18f)
        close()
        moveTo(8f, 12f)
        horizontalLineToRelative(8f)
        verticalLineToRelative(2f)
        lineTo(8f, 14f)
        close()
        moveTo(14f, 2f)
        lineTo(6f, 2f)
        curveToRelative(-1.1f, 0f, -2f, 0.9f, -2f, 2f)
        verticalLineToRelative(16f)
        curveToRelative(0f, 1.1f, 0.89f, 2f, 1.99f, 2f)
        lineTo(18f, 22f)
        curveToRelative(1.1f, 0f, 2f, -0.9f, 2f, -2f)
        lineTo(20f, 8f)
        lineToRelative(-6f, -6f)
        close()
        moveTo(18f, 20f)
        lineTo(6f, 20f)
        lineTo(6f, 4f)
        horizontalLineToRelative(7f)
        verticalLineToRelative(5f)
        horizontalLineToRelative(5f)
        verticalLineToRelative(11f)
        close()
    }
    // The whole path is filled in black, and its separate closed subpaths share that one fill.
    builder.addPath(pathData = path.nodes, fill = SolidColor(Color.Black))
    return builder.build().also { cachedDescriptionIcon = it }
}

fun readPropertySignature(
    proto: ProtoBuf.Property,
    nameResolver: NameResolver,
    typeTable: TypeTable,
    field: Boolean = false,
    synthetic: Boolean = false,
    withGetter: Boolean = true,
): MemberSignature? {
    // Returns null when the property has no JVM signature extension.
    val propertySignature = proto.getExtensionOrNull(JvmProtoBuf.propertySignature) ?: return null
    // field takes precedence: when it is true, synthetic is never looked at, and withGetter
    // matters only on this branch.
    if (field) {
        val fieldSignature = JvmProtoBufUtil.INSTANCE.getJvmFieldSignature(proto, nameResolver, typeTable, withGetter)
            ?: return null
        return memberSignatures.fromJvmMemberSignature(fieldSignature)
    }
    if (synthetic && propertySignature.hasSyntheticMethod()) {
        val syntheticMethod = propertySignature.syntheticMethod
        return memberSignatures.fromMethod(nameResolver, syntheticMethod)
    }
    // With neither flag set, or with synthetic set but no synthetic method recorded, the result is
    // null.
    return null
}
