/*
 * Exception types for unknown custom fields and for refused authorization.
 */
package app.chat.errors

/** Custom field ids that the server does not list. */
class MissingStatusesException(val ids: List<Int>) : Exception("Unknown custom fields: $ids")

class NotAuthorizedException(message: String) : Exception(message)
