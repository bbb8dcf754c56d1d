package com.pririnor.pririnor_sdk.datasource.database.models

import io.realm.kotlin.types.EmbeddedRealmObject

/**
 * Attachment data stored as an embedded Realm object.
 */
open class AttachmentDb : EmbeddedRealmObject {
    /**
     * Plain value, not a primary key; embedded objects cannot have one.
     */
    var realId: Long = 0L

    var fileSize: Int = 0

    var contentType: String = ""

    var link: String = ""

    var originalFileName: String? = null

    var status: Int = 0

    // The short accessors the sync and list code call.
    fun a(): String = contentType
    fun b(): Int = fileSize
    fun c(): String = link
    fun d(): String? = originalFileName
    fun e(): Long = realId
    fun f(): Int = status
    fun g(value: String) { contentType = value }
    fun h(value: Int) { fileSize = value }
    fun i(value: String) { link = value }
    fun j(value: String?) { originalFileName = value }
    fun k(value: Long) { realId = value }
    fun l(value: Int) { status = value }
}
