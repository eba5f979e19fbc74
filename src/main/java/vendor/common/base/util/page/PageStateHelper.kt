package vendor.common.base.util.page

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.th.weather.risingsun.R
import com.th.weather.risingsun.util.NetworkUtils

/**
 * Shows the no-network state over a page's content group while offline, and takes it away online.
 */
object PageStateHelper {

    private const val TAG = "page_state_no_network"

    fun attach(activity: Activity, group: ViewGroup) {
        val shown = group.findViewWithTag<View>(TAG)
        if (NetworkUtils.isNetworkAvailable()) {
            shown?.let { group.removeView(it) }
        } else if (shown == null) {
            val state = LayoutInflater.from(activity).inflate(R.layout.layout_no_network, group, false)
            state.tag = TAG
            group.addView(state)
        }
    }
}
