package com.th.weather.risingsun.bean

/**
 * EventBus message: name names the event ("city_select", "city_select_change", "up", ...), code
 * carries its value (a weather city id, or -1).
 */
class MessageEvent(val code: Int, val name: String?)
