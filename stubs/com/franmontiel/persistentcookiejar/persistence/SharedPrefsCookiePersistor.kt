/*
 * Stand-in for PersistentCookieJar's SharedPrefsCookiePersistor (not served): persistent cookies
 * saved in SharedPreferences as "domain<TAB>Set-Cookie text", keyed by name, domain and path.
 */
package com.franmontiel.persistentcookiejar.persistence

import android.content.Context
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import okhttp3.Cookie
import okhttp3.HttpUrl

/**
 * Stores each cookie under its name|domain|path key as domain, tab, Set-Cookie text; loadAll
 * parses these back.
 */
class SharedPrefsCookiePersistor(context: Context) {
    private val prefs = context.getSharedPreferences("CookiePersistence", Context.MODE_PRIVATE)

    fun loadAll(): List<Cookie> = prefs.all.mapNotNull { (_, value) ->
        val text = value as? String ?: return@mapNotNull null
        HttpUrl.parse("http://${text.substringBefore('\t')}/")?.let { Cookie.parse(it, text.substringAfter('\t')) }
    }

    fun saveAll(cookies: Collection<Cookie>) {
        val editor = prefs.edit()
        cookies.forEach { editor.putString(SetCookieCache.key(it), "${it.domain()}\t$it") }
        editor.apply()
    }

    fun removeAll(cookies: Collection<Cookie>) {
        val editor = prefs.edit()
        cookies.forEach { editor.remove(SetCookieCache.key(it)) }
        editor.apply()
    }
}
