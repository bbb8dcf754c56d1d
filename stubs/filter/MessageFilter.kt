// Stands for a date bound of a message window: a kotlinx.datetime Instant, or none.
package filter

typealias MessageFilter = kotlinx.datetime.Instant?
