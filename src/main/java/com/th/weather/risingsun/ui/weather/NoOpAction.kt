/*
 * Singleton zero-argument callback whose invocation does nothing and returns Unit.
 */
package com.th.weather.risingsun.ui.weather

internal object NoOpAction : () -> Unit {
    override fun invoke() = Unit
}
