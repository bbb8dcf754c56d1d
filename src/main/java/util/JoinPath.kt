/*
 * Joins URL parts into one string. Empty parts are dropped, and each part after the first loses
 * its leading slashes before the join.
 */
package util

/** Joins URL parts with single slashes: ("http://h/", "/a.png") gives "http://h/a.png". */
fun joinPath(parts: List<String>): String =
    parts.filter { it.isNotEmpty() }.mapIndexed { index, part ->
        val head = if (index == 0) part else part.trimStart('/')
        if (index == parts.lastIndex) head else head.trimEnd('/')
    }.joinToString("/")
