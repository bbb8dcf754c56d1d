/*
 * Describes a file attachment for JSON exchange: size, content type and link are required, while
 * id and original file name may be omitted and then stay null.
 */
package chat.network.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.pririnor.pririnor_sdk.datasource.network.models.AttachmentDto")
data class AttachmentDto(
    @SerialName("id")
    val id: Long? = null,
    @SerialName("file_size")
    val fileSize: Int,
    @SerialName("content_type")
    val contentType: String,
    @SerialName("link")
    val link: String,
    @SerialName("original_file_name")
    val originalFileName: String? = null
)
