package com.th.weather.risingsun.util

import android.app.Activity
import android.view.View
import com.gyf.immersionbar.ImmersionBar

/**
 * Status bar handling for screens drawn under a transparent status bar (ImmersionBar does the work).
 */
object StatusBarUtil {

    /** Makes the top view (a title bar) taller by the status bar height, padded at its top. */
    @JvmStatic
    fun setStatusBarPadding(activity: Activity, view: View) {
        ImmersionBar.setTitleBar(activity, view)
    }

    /** Transparent status bar with dark (true) or light status bar text. */
    @JvmStatic
    @JvmOverloads
    fun setTransparentStatusBar(activity: Activity, darkFont: Boolean = true) {
        ImmersionBar.with(activity).transparentStatusBar().statusBarDarkFont(darkFont).init()
    }
}
