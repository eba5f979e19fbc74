/*
 * Callback that shows a LiveIndexDetailDialog for the live index at a position fixed at
 * construction, titled by location and given the fragment's forecasts.
 */
package com.th.weather.risingsun.ui.weather

import android.text.TextUtils
import com.base.library.core.dialog.LiveIndexDetailDialog

internal class ShowIndexDetailAction(
    private val fragment: KKWeatherCityFragment,
    private val position: Int
) : () -> Unit {
    override fun invoke() {
        // First non-empty of district, city, then province
        val title: String = when {
            // isEmpty treats null like an empty string, and province is taken even when it is also
            // empty.
            !TextUtils.isEmpty(fragment.district) -> fragment.district
            !TextUtils.isEmpty(fragment.city) -> fragment.city
            else -> fragment.province
        }
        // Null when liveIndexes is null; all fragment data is read at invoke time, not at
        // construction.
        val liveIndexBean = fragment.liveIndexes?.get(position)
        val dailyForecast = fragment.weatherData?.forecastsDaily?.dailyForecasts
        val day15Forecast = fragment.mojiData?.forecast
        LiveIndexDetailDialog(
            fragment.requireActivity(),
            title,
            liveIndexBean,
            dailyForecast,
            day15Forecast
        ).show()
    }
}
