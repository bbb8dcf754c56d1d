/*
 * Joins the local Realm store of MessageDb records with the ChatApi HTTP calls. A Realm query
 * feeds a live, newest-first message list, and single records are looked up by either key or
 * changed inside a Realm write. Each network method wraps one api call and returns
 * ApiResult.Success with the decoded body, or ApiResult.Failure with an AppError built from
 * whatever the call threw. They all map errors the same way: 3xx, 4xx and 5xx responses take the
 * server's statusMessage when the body decodes, connection loss becomes noConnection, and anything
 * else is logged and becomes unknown.
 */
package app.chat.messages

import api.ChatApi
import app.attachment.toAttachmentDto
import app.chat.AttachmentFile
import app.chat.ChatSettings
import app.sync.MessageWriteTask
import chat.network.ApiJson
import chat.network.ApiResult
import com.pririnor.pririnor_sdk.datasource.database.models.MessageDb
import chat.network.models.ApiError
import chat.network.models.ApiInternalError
import chat.network.models.InboxRequestDto
import chat.network.models.InboxResultDto
import chat.network.models.MessagesDto
import chat.network.models.StartResponseDto
import chat.network.models.FileContentDto
import errors.AppError
import io.github.aakira.napier.LogLevel
import io.github.aakira.napier.Napier
import io.ktor.client.call.body
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.RedirectResponseException
import io.ktor.client.plugins.ServerResponseException
import io.ktor.client.statement.bodyAsText
import io.ktor.client.statement.readBytes
import io.realm.kotlin.Realm
import io.realm.kotlin.TypedRealm
import io.realm.kotlin.ext.query
import io.realm.kotlin.query.Sort
import io.realm.kotlin.types.RealmUUID
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.datetime.Instant
import java.io.IOException

class MessageRepository(internal val settings: ChatSettings, internal val realm: Realm, private val api: ChatApi) {
    /**
     * Sorts by date, newest first, with realId as the tie-breaker so messages with equal dates
     * keep a stable order. asFlow re-emits the whole sorted list after every change to any
     * MessageDb, so collectors get a fresh snapshot rather than single changes.
     */
    val messagesFlow: Flow<List<MessageDb>> = realm
        .query<MessageDb>()
        .sort("date" to Sort.DESCENDING, "realId" to Sort.DESCENDING)
        .asFlow()
        .map { it.list }

    /** An error body, or null when it is empty or not [T]'s JSON. */
    private inline fun <reified T> decodeError(body: String): T? =
        try {
            ApiJson.decodeFromString<T>(body)
        } catch (e: IllegalArgumentException) {
            null
        }

    /**
     * Passes the nullable from/to bounds straight to the api. If body decoding fails inside the
     * try, the generic Exception branch logs it and reports unknown, not a response error.
     */
    suspend fun fetchMessages(token: String, from: Instant?, to: Instant?): ApiResult<MessagesDto> {
        try {
            val response = api.fetchMessages(token, from, to)
            return ApiResult.Success(response.body<MessagesDto>())
        } catch (e: ClientRequestException) {
            // A 4xx body is decoded as ApiError; if decoding yields null, e.message is used
            // instead.
            val error = decodeError<ApiError>(e.response.readBytes().decodeToString())
            // All HTTP error branches use code 5 and fall back to the exception's own message when
            // the body carries no statusMessage or is not the error JSON.
            return ApiResult.Failure(AppError(error?.statusMessage ?: e.message, 5))
        } catch (e: RedirectResponseException) {
            // The 3xx branch reads the body as UTF-8 text, while the other branches decode raw
            // bytes, which is also UTF-8; both give the same string.
            val error = decodeError<ApiError>(e.response.bodyAsText(Charsets.UTF_8))
            return ApiResult.Failure(AppError(error?.statusMessage ?: e.message, 5))
        } catch (e: ServerResponseException) {
            // a 502 is reported without reading the response body
            val error = if (e.response.status.value == 502) {
                ApiInternalError(502)
            } else {
                // Other 5xx bodies are decoded as ApiInternalError, not ApiError as in the 3xx and
                // 4xx branches.
                decodeError<ApiInternalError>(e.response.readBytes().decodeToString())
            }
            return ApiResult.Failure(AppError(error?.statusMessage ?: e.message, 5))
        } catch (e: IOException) {
            // IOException covers network failures with no HTTP response, so no body is read here.
            return ApiResult.Failure(AppError.noConnection())
        } catch (e: Exception) {
            // Catch-all for anything not matched above, including body-decoding failures; it must
            // stay last, because a broader type earlier would hide the specific branches.
            Napier.log(LogLevel.ERROR, "PririNor: Network Error", e, e.message ?: "")
            return ApiResult.Failure(AppError.unknown())
        }
    }

    /**
     * Matches on either key. The nil checks stop a null argument from matching records whose field
     * is also null. With no sort, if the two keys hit different records, which one comes back is
     * not fixed. Inside a write, [realm] is the write's own, so rows that other writes have just
     * committed are found.
     */
    fun findMessage(id: String?, realId: Long?, realm: TypedRealm = this.realm): MessageDb? {
        // $0 binds realId and $1 binds the UUID form of id. A non-null id that is not UUID text
        // makes RealmUUID.from throw before the query runs.
        return realm.query<MessageDb>("(realId == $0 and realId != nil) or (id == $1 and id != nil)",
            realId,
            id?.let { RealmUUID.from(it) }
        ).first().find()
    }

    /**
     * The auth token comes from settings, not from a parameter as in the other network methods, so
     * it must be set before sending.
     */
    suspend fun sendMessage(clientId: String, db: MessageDb): ApiResult<InboxResultDto> {
        try {
            // A null text is sent as an empty string. db.id is sent as text so the server can tie
            // the result to this local record, and every stored attachment is converted to its DTO
            // form.
            val response = api.sendMessage(
                InboxRequestDto(
                    settings.authToken,
                    clientId,
                    db.text ?: "",
                    db.attachments.map { attachment -> attachment.toAttachmentDto() },
                    db.id.toString()
                )
            )
            // Same error mapping as fetchMessages; only the success type differs.
            return ApiResult.Success(response.body<InboxResultDto>())
        } catch (e: ClientRequestException) {
            val error = decodeError<ApiError>(e.response.readBytes().decodeToString())
            return ApiResult.Failure(AppError(error?.statusMessage ?: e.message, 5))
        } catch (e: RedirectResponseException) {
            val error = decodeError<ApiError>(e.response.bodyAsText(Charsets.UTF_8))
            return ApiResult.Failure(AppError(error?.statusMessage ?: e.message, 5))
        } catch (e: ServerResponseException) {
            // a 502 is reported without reading the response body
            val error = if (e.response.status.value == 502) {
                ApiInternalError(502)
            } else {
                decodeError<ApiInternalError>(e.response.readBytes().decodeToString())
            }
            return ApiResult.Failure(AppError(error?.statusMessage ?: e.message, 5))
        } catch (e: IOException) {
            return ApiResult.Failure(AppError.noConnection())
        } catch (e: Exception) {
            Napier.log(LogLevel.ERROR, "PririNor: Network Error", e, e.message ?: "")
            return ApiResult.Failure(AppError.unknown())
        }
    }

    /**
     * Success carries Unit, so callers learn only that the server accepted the call.
     */
    suspend fun markAsRead(token: String): ApiResult<Unit> {
        try {
            val response = api.markAsRead(token)
            // A 2xx reply with any body still ends in Success, because decoding to Unit reads no
            // payload.
            return ApiResult.Success(response.body<Unit>())
        } catch (e: ClientRequestException) {
            val error = decodeError<ApiError>(e.response.readBytes().decodeToString())
            return ApiResult.Failure(AppError(error?.statusMessage ?: e.message, 5))
        } catch (e: RedirectResponseException) {
            val error = decodeError<ApiError>(e.response.bodyAsText(Charsets.UTF_8))
            return ApiResult.Failure(AppError(error?.statusMessage ?: e.message, 5))
        } catch (e: ServerResponseException) {
            // a 502 is reported without reading the response body
            val error = if (e.response.status.value == 502) {
                ApiInternalError(502)
            } else {
                decodeError<ApiInternalError>(e.response.readBytes().decodeToString())
            }
            return ApiResult.Failure(AppError(error?.statusMessage ?: e.message, 5))
        } catch (e: IOException) {
            return ApiResult.Failure(AppError.noConnection())
        } catch (e: Exception) {
            Napier.log(LogLevel.ERROR, "PririNor: Network Error", e, e.message ?: "")
            return ApiResult.Failure(AppError.unknown())
        }
    }

    /**
     * The returned StartResponseDto is handed to the caller unchanged; nothing is stored in realm
     * here.
     */
    suspend fun startChat(token: String): ApiResult<StartResponseDto> {
        try {
            val response = api.startChat(token)
            return ApiResult.Success(response.body<StartResponseDto>())
        } catch (e: ClientRequestException) {
            val error = decodeError<ApiError>(e.response.readBytes().decodeToString())
            return ApiResult.Failure(AppError(error?.statusMessage ?: e.message, 5))
        } catch (e: RedirectResponseException) {
            val error = decodeError<ApiError>(e.response.bodyAsText(Charsets.UTF_8))
            return ApiResult.Failure(AppError(error?.statusMessage ?: e.message, 5))
        } catch (e: ServerResponseException) {
            // a 502 is reported without reading the response body
            val error = if (e.response.status.value == 502) {
                ApiInternalError(502)
            } else {
                decodeError<ApiInternalError>(e.response.readBytes().decodeToString())
            }
            return ApiResult.Failure(AppError(error?.statusMessage ?: e.message, 5))
        } catch (e: IOException) {
            return ApiResult.Failure(AppError.noConnection())
        } catch (e: Exception) {
            Napier.log(LogLevel.ERROR, "PririNor: Network Error", e, e.message ?: "")
            return ApiResult.Failure(AppError.unknown())
        }
    }


    /**
     * Suspends until the Realm write finishes. The MessageWriteTask wrapping db and action is
     * passed as the write block, so action runs inside the transaction. Callers must not expect
     * the change in messagesFlow before this returns.
     */
    suspend fun updateMessage(db: MessageDb, action: MessageDb.() -> Unit) {
        realm.write(MessageWriteTask(6, db, action))
    }

    suspend fun uploadAttachment(file: AttachmentFile): ApiResult<FileContentDto> {
        try {
            val response = api.uploadAttachment(file)
            // The body is read as text and decoded with ApiJson directly, so the result does not
            // rely on the client's content negotiation. Malformed JSON throws here, and the
            // generic Exception branch turns that into unknown.
            val content = ApiJson.decodeFromString<FileContentDto>(response.bodyAsText(Charsets.UTF_8))
            return ApiResult.Success(content)
        } catch (e: ClientRequestException) {
            val error = decodeError<ApiError>(e.response.readBytes().decodeToString())
            return ApiResult.Failure(AppError(error?.statusMessage ?: e.message, 5))
        } catch (e: RedirectResponseException) {
            val error = decodeError<ApiError>(e.response.bodyAsText(Charsets.UTF_8))
            return ApiResult.Failure(AppError(error?.statusMessage ?: e.message, 5))
        } catch (e: ServerResponseException) {
            // a 502 is reported without reading the response body
            val error = if (e.response.status.value == 502) {
                ApiInternalError(502)
            } else {
                decodeError<ApiInternalError>(e.response.readBytes().decodeToString())
            }
            return ApiResult.Failure(AppError(error?.statusMessage ?: e.message, 5))
        } catch (e: IOException) {
            return ApiResult.Failure(AppError.noConnection())
        } catch (e: Exception) {
            Napier.log(LogLevel.ERROR, "PririNor: Network Error", e, e.message ?: "")
            return ApiResult.Failure(AppError.unknown())
        }
    }

}
