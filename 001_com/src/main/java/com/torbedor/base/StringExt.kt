/*
 * Appends a query string to a URL, keeping any "#fragment" at the end. For example, "a?x=1#f" plus
 * "y=2" gives "a?x=1&y=2#f".
 */
package com.torbedor.base

/** This URL with [params] ("k=v&…") appended to its query. */
fun String.appendParams(params: String): String {
    if (params.isEmpty()) return this
    val fragmentAt = indexOf('#')
    val base = if (fragmentAt >= 0) substring(0, fragmentAt) else this
    val fragment = if (fragmentAt >= 0) substring(fragmentAt) else ""
    val sep = when {
        !base.contains('?') -> "?"
        base.endsWith("?") || base.endsWith("&") -> ""
        else -> "&"
    }
    return base + sep + params + fragment
}
