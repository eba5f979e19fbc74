package com.th.weather.risingsun.ui.weather

/**
 * Callback for places where a tap must do nothing.
 */
internal object NoOpAction4 : () -> Unit {
    override fun invoke() = Unit
}
