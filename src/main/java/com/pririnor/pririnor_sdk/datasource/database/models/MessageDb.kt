/*
 * Defines the message stored in Realm. Each object is keyed by a random local UUID and can also
 * hold the server's id. Its attachment list can be replaced from a server payload.
 */
package com.pririnor.pririnor_sdk.datasource.database.models

import app.attachment.toAttachmentDb
import chat.network.models.AttachmentDto
import io.realm.kotlin.ext.realmListOf
import io.realm.kotlin.types.RealmList
import io.realm.kotlin.types.RealmObject
import io.realm.kotlin.types.RealmUUID
import io.realm.kotlin.types.annotations.PrimaryKey

/**
 * A stored message. date is in epoch seconds; read is 1 once read; status is the delivery state
 * (0 new, 1 sent, 2 delivered, 3 not delivered); type is the direction (1 outgoing, 2 incoming).
 */
open class MessageDb : RealmObject {
    /**
     * The primary key is a fresh random UUID from the moment the object is built, so it is unique
     * before the server has assigned any id.
     */
    @PrimaryKey
    var id: RealmUUID = RealmUUID.random()

    var realId: Long? = null

    var text: String? = null

    var date: Int = 0

    var read: Int = 0

    var status: Int = 0

    var type: Int = 0

    var attachments: RealmList<AttachmentDb> = realmListOf()

    /** The server's direction code of a listed message; kept, never read. */
    var author: Int = 0

    /** Replaces the attachments with the server's list; a missing list keeps them. */
    fun replaceAttachments(value: List<AttachmentDto>?) {
        // A null list means the payload had no attachments, so the stored ones stay. An empty list
        // still clears them.
        if (value == null) return
        // The list is cleared first so the stored attachments mirror the server's list exactly
        // instead of piling up over repeated updates.
        attachments.clear()
        attachments.addAll(value.map { it.toAttachmentDb() })
    }
}
