/*
 * Reads the app's own version name from the package manager, giving "" when the manifest sets
 * none.
 */
package com.th.weather.risingsun.util

import com.th.weather.risingsun.app.ZNApplication

object AppUtils {

    /** The manifest's versionName. */
    @JvmStatic
    fun getVersionName(): String {
        val context = ZNApplication.getContext()
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    }
}
