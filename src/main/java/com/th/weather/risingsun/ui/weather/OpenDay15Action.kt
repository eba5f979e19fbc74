/*
 * Callback that opens Day15Activity from the fragment's activity, passing its cityAddress as the
 * "city" extra.
 */
package com.th.weather.risingsun.ui.weather

import android.content.Intent

internal class OpenDay15Action(private val fragment: KKWeatherCityFragment) : () -> Unit {
    override fun invoke() {
        val intent = Intent(fragment.requireActivity(), Day15Activity::class.java)
        intent.putExtra("city", fragment.cityAddress)
        fragment.startActivity(intent)
    }
}
