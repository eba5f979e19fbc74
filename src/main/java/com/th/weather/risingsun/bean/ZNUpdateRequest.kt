/*
 * Names the app, its channel and which configuration value to query.
 */
package com.th.weather.risingsun.bean

/** 配置查询：版本更新用 configKey version_message_info */
class ZNUpdateRequest {
    var appSource: String? = null
    var channelName: String? = null
    var configKey: String? = null
}
