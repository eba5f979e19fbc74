package com.th.weather.risingsun.util

import android.os.SystemClock
import android.view.View

/**
 * The app's click helper: a tap on the same view within the interval of the previous handled tap
 * is ignored.
 */
object ClickUtils {

    /** Milliseconds. */
    const val INTERVAL = 500L

    fun interface OnClickListener {
        fun onClick()
    }

    @JvmStatic
    @JvmOverloads
    fun setOnClick(view: View, listener: OnClickListener, interval: Long = INTERVAL) {
        var last: Long? = null
        view.setOnClickListener {
            val now = SystemClock.elapsedRealtime()
            if (last == null || now - last!! >= interval) {
                last = now
                listener.onClick()
            }
        }
    }
}
