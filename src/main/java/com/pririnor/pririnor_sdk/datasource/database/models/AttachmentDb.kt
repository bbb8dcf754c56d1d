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
}
