/*
 * Converts dp to pixels by the system density, rounded: 10dp at density 2.75 gives 28px.
 */
package com.th.weather.risingsun.util

import android.content.res.Resources

object DensityUtils {

    @JvmStatic
    fun dp2px(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}
