/*
 * Callback that forwards each invocation to the fragment's openDetails method.
 */
package com.th.weather.risingsun.ui.weather

internal class OpenDetailsAction(private val fragment: KKWeatherCityFragment) : () -> Unit {
    override fun invoke() {
        fragment.openDetails()
    }
}
