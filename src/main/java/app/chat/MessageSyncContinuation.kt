/*
 * Holds the saved locals and resume state for syncDialog. invokeSuspend stores the result, flags
 * the resume, and then re-enters syncDialog with this object.
 */
package app.chat

import com.pririnor.pririnor_sdk.datasource.database.models.MessageDb

class MessageSyncContinuation(private val owner: ChatRepository) {
    lateinit var repository: ChatRepository
    var pending: Any? = null
    var message: MessageDb? = null
    var ref: kotlin.jvm.internal.w_2? = null
    var iterator: Iterator<*>? = null
    var result: Any? = null
    /**
     * Marks the resume point, and its sign bit is set on resumption.
     */
    var label: Int = 0

    fun invokeSuspend(result: Any?): Any? {
        this.result = result
        // Marks the continuation as resumed before re-entering the suspend function
        label = label or Int.MIN_VALUE
        return owner.syncDialog(null, this)
    }
}
