/*
 * Callback that forwards each invocation to the fragment's reloadWeather method.
 */
package com.th.weather.risingsun.ui.weather

internal class ReloadAction(private val fragment: KKWeatherCityFragment) : () -> Unit {
    override fun invoke() {
        fragment.reloadWeather()
    }
}
