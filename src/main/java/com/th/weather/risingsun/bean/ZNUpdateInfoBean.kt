/*
 * Describes a newer app version and whether updating is required.
 */
package com.th.weather.risingsun.bean

/** 新版本信息 */
class ZNUpdateInfoBean {
    var versionId: String? = null
    var versionBody: String? = null
    var downloadUrl: String? = null
    var mustUpdate: Boolean? = null
}
