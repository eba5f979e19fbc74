/*
 * Holds one piece of user feedback: its text, its type, a contact and the app and device it came
 * from.
 */
package com.th.weather.risingsun.bean

/** 用户反馈：feedbackType 1 建议、2 投诉、3 故障、99 其他 */
class ZNFeedbackBean {
    var appSource: String? = null
    var appVersion: String? = null
    var deviceId: String? = null
    var content: String? = null
    var contactInformation: String? = null
    var feedbackType: Int = 1
}
