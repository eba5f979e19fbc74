/*
 * Callback that opens YZRainDetailActivity with the sunListOf forecasts and city address, doing
 * nothing while the sumDay count is zero.
 */
package com.th.weather.risingsun.ui.weather

import com.th.weather.risingsun.bean.weather.MojiForecastBean
import kotlin.jvm.internal.Ref

internal class ShowSunDetailAction(
    private val sumDay: Ref.IntRef,
    private val fragment: KKWeatherCityFragment,
    private val sunListOf: Ref.ObjectRef<MutableList<MojiForecastBean>>
) : () -> Unit {
    override fun invoke() {
        // Both Ref holders are read at invoke time, so later updates to them apply.
        if (0 != sumDay.element) {
            YZRainDetailActivity.launch(
                fragment.requireActivity(),
                sunListOf.element,
                fragment.cityAddress
            )
        }
    }
}
