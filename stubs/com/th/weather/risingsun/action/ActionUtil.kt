// Stand-in for the ad service, under the names the cloud tab calls: both calls forward to the one
// ad stand-in (AdLoader), which leaves a banner container empty and runs a "show an ad, then" block.
package com.th.weather.risingsun.action

import android.app.Activity
import android.widget.FrameLayout
import com.th.weather.risingsun.ad.AdLoader

object ActionUtil {
    fun show(activity: Activity, container: FrameLayout) = AdLoader.load(activity, container)

    fun runAction(activity: Activity, block: () -> Unit) = AdLoader.run(activity, block)
}
