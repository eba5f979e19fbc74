package com.th.weather.risingsun.bean

/** 配置查询的结果：configValue 是 JSON 文本（版本更新时为 ZNUpdateInfoBean），status 1 为启用 */
class ZNUpdateBean {
    var configValue: String? = null
    var status: Int? = null
}
