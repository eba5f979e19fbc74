/*
 * Callback that starts the air quality screen from the fragment's activity, passing its
 * cityAddress as the "city" extra.
 */
package com.th.weather.risingsun.ui.weather

import android.content.Intent

internal class OpenAirQualityAction(private val fragment: KKWeatherCityFragment) : () -> Unit {
    override fun invoke() {
        val intent = Intent(fragment.requireActivity(), AirQualityFragment::class.java)
        intent.putExtra("city", fragment.cityAddress)
        fragment.startActivity(intent)
    }
}
