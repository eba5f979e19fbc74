package com.th.weather.risingsun.ui.weather

import android.os.Handler
import com.scwang.smart.refresh.layout.api.RefreshLayout

class RefreshAction(
    private val fragment: KKWeatherCityFragment,
    private val refreshLayout: RefreshLayout
) : () -> Unit {

    // Reloads the city weather and ends the refresh animation two seconds later.
    override fun invoke() {
        fragment.refreshData()
        // Fixed 2000 ms delay, independent of when refreshData completes; Handler() binds to the
        // calling thread's looper.
        Handler().postDelayed({ finishRefresh(refreshLayout) }, 2000)
    }

    private companion object {
        private fun finishRefresh(refreshLayout: RefreshLayout) {
            refreshLayout.finishRefresh()
        }
    }
}
