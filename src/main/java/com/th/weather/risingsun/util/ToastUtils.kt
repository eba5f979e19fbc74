/*
 * Shows a short toast through the application context; null or empty text shows nothing.
 */
package com.th.weather.risingsun.util

import android.widget.Toast
import com.th.weather.risingsun.app.ZNApplication

object ToastUtils {

    @JvmStatic
    fun show(text: String?) {
        if (text.isNullOrEmpty()) return
        Toast.makeText(ZNApplication.getContext(), text, Toast.LENGTH_SHORT).show()
    }
}
