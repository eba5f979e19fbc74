/*
 * Null checks that can be called on any receiver, nullable ones included.
 */
package com.th.weather.risingsun.util

fun Any?.isNull() = this == null

fun Any?.isNotNull() = this != null
