/*
 * Groups two nullable weather data beans and a provider string into one Serializable holder.
 */
package com.th.weather.risingsun.bean.weather

import java.io.Serializable

class ZNWeather:Serializable{
    //墨迹的天气数据
    var mojiData:MojiDataBean?=null
    var hfData: ZNDataBean?=null
    var weatherProvider: String? = null
}
