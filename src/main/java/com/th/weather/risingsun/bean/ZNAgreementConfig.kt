package com.th.weather.risingsun.bean

/** 协议地址：protocolType 1 隐私政策、2 用户协议、7 SDK清单、8 个人信息收集清单 */
class ZNAgreementConfig {
    var protocolType: Int? = null
    var protocolUrl: String? = null
}
