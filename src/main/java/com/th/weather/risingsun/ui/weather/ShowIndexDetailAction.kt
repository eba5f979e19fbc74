package com.th.weather.risingsun.ui.weather

import android.text.TextUtils
import com.base.library.core.dialog.LiveIndexDetailDialog as IndexDetailDialog

internal class ShowIndexDetailAction(
    private val fragment: KKWeatherCityFragment,
    private val position: Int
) : () -> Unit {
    override fun invoke() {
        // First non-empty of code, key, then name
        val title: String = when {
            // TextUtils.isEmpty treats null and "" alike, so either falls through.
            !TextUtils.isEmpty(fragment.cityCode) -> fragment.cityCode
            !TextUtils.isEmpty(fragment.cityKey) -> fragment.cityKey
            else -> fragment.cityName
        }
        // Each of these may be null if not yet loaded; passed as-is.
        val liveIndexBean = fragment.liveIndexes?.get(position)
        val dailyForecast = fragment.weatherData?.forecastsDaily?.dailyForecasts
        val day15Forecast = fragment.weather15DayList?.forecast
        IndexDetailDialog(
            fragment.requireActivity(),
            title,
            liveIndexBean,
            dailyForecast,
            day15Forecast
        ).show()
    }
}
