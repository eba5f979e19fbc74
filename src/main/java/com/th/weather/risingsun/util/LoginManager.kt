package com.th.weather.risingsun.util

/** The signed-in state, kept under CacheUtils' "is_login" key. */
object LoginManager {

    @JvmStatic
    fun setLoggedIn(loggedIn: Boolean) {
        CacheUtils.put("is_login", loggedIn)
    }
}
