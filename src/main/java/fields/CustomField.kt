/*
 * Describes custom client fields the server offers, with names keyed by language and a type enum
 * matched by the server's type string.
 */
package fields

/** A custom client field the server offers: its id, its names by language, its type and value. */
data class CustomField(
    val id: Int,
    val name: Map<String, String?>,
    val type: FieldType,
    val value: String,
)

/** The kinds of custom field, by the server's type name. */
enum class FieldType(val type: String) {
    TEXT("text"),
    NUMBER("number"),
    DATE("date"),
    PHONE("phone"),
    EMAIL("email"),
}
