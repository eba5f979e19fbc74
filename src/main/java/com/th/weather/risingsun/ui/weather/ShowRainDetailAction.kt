/*
 * Callback that opens YZRainDetailActivity with a rain forecast list and the city address, only
 * when a day count held in a Ref is non-zero.
 */
package com.th.weather.risingsun.ui.weather

import com.th.weather.risingsun.bean.weather.MojiForecastBean
import kotlin.jvm.internal.Ref

internal class ShowRainDetailAction(
    private val sumRainDay: Ref.IntRef,
    private val fragment: KKWeatherCityFragment,
    private val rainListOf: Ref.ObjectRef<MutableList<MojiForecastBean>>
) : () -> Unit {
    override fun invoke() {
        // Both Ref holders are read at invoke time, so values set after construction are seen.
        if (0 != sumRainDay.element) {
            YZRainDetailActivity.launch(
                fragment.requireActivity(),
                rainListOf.element,
                fragment.cityAddress
            )
        }
    }
}
