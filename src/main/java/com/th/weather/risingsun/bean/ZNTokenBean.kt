package com.th.weather.risingsun.bean

/** 设备登录 token */
class ZNTokenBean {
    var token: String? = null
}
