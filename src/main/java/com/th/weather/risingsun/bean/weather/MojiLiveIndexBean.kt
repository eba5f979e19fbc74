/*
 * Holds one living index as the weather response gives it, before the code is matched to icons.
 */
package com.th.weather.risingsun.bean.weather

import java.io.Serializable

/** 生活指数：code 为指数类型，status 为等级，desc 为说明 */
class MojiLiveIndexBean : Serializable {
    var code: Int = 0
    var name: String? = null
    var status: String? = null
    var desc: String? = null
}
