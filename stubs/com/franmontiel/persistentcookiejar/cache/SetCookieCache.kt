/*
 * Stand-in for PersistentCookieJar's SetCookieCache (not served): cookies in memory, one per
 * name, domain and path, a newer one replacing an older one.
 */
package com.franmontiel.persistentcookiejar.cache

import okhttp3.Cookie

class SetCookieCache {
    private val cookies = LinkedHashMap<String, Cookie>()

    fun addAll(newCookies: Collection<Cookie>) {
        newCookies.forEach { cookies[key(it)] = it }
    }

    fun all(): List<Cookie> = cookies.values.toList()

    /** Drops the expired cookies and returns them. */
    fun removeExpired(): List<Cookie> {
        val now = System.currentTimeMillis()
        val expired = cookies.values.filter { it.expiresAt() < now }
        expired.forEach { cookies.remove(key(it)) }
        return expired
    }

    companion object {
        fun key(cookie: Cookie): String = "${cookie.name()}|${cookie.domain()}|${cookie.path()}"
    }
}
