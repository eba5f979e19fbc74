// Stand-in for the ad SDK: no ads are loaded or shown. Every "load an ad into this container" call
// points at load (the container stays empty) and every "show an ad, then run" call at run (the block
// runs at once).
package com.th.weather.risingsun.ad

import android.app.Activity
import android.view.ViewGroup

object AdLoader {

    @JvmStatic
    fun load(activity: Activity?, container: ViewGroup?) {
        container?.removeAllViews()
    }

    @JvmStatic
    fun run(activity: Activity?, block: () -> Unit) {
        block()
    }
}
