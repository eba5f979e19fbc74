/*
 * Keeps one cookie jar for the whole process, built on first use of this object, which caches
 * cookies in memory and saves them to SharedPreferences through the application context.
 */
package AppHolder.base.core.common.ext

import com.franmontiel.persistentcookiejar.PersistentCookieJar
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor
import com.th.weather.risingsun.app.ZNApplication

object CookieJarHolder {
    @JvmField
    val persistor: SharedPrefsCookiePersistor = ZNApplication.getContext().let(::SharedPrefsCookiePersistor)
    val cookieJar = PersistentCookieJar(SetCookieCache(), persistor)
}
