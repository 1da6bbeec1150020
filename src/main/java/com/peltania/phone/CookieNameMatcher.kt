/*
 * Matches any cookie whose name equals the captured cookie's name, ignoring value, domain and
 * path.
 */
package com.peltania.phone

import okhttp3.Cookie

internal class CookieNameMatcher(private val cookie: Cookie) : (Cookie) -> Boolean {
    override fun invoke(other: Cookie): Boolean = other.name == cookie.name
}
