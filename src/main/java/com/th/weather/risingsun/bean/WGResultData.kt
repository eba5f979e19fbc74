package com.th.weather.risingsun.bean

/**
 * A request's outcome: the data, or the exception that stopped it.
 */
sealed class WGResultData<out T> {
    data class Success<out T>(val data: T?) : WGResultData<T>()
    data class Error(val exception: Exception) : WGResultData<Nothing>()
}
