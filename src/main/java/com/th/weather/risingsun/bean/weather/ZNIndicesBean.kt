/*
 * Holds one index forecast entry as plain mutable fields. Each field starts as null, zero or
 * false, so an instance exists before any value is set. toString prints all eleven fields.
 */
package com.th.weather.risingsun.bean.weather

class ZNIndicesBean {
    // 指数预报对应的当地日期时间
    var LocalDateTime: String? = null

    // 指数的类型
    var Category: String? = null

    // Unix时间戳表示的当地日期时间
    var EpochDateTime = 0

    // 指数值
    var Value = 0.0

    // 指数对应的分类值
    var CategoryValue = 0

    // 指数对应的分类文本
    var Text: String? = null

    // 指数类型id
    var ID = 0

    // 是否为升序
    var Ascending = false

    // 预报链接
    var Link: String? = null

    // 指数类型的名称
    var Name: String? = null

    // 移动端预报链接
    var MobileLink: String? = null
    /**
     * The label printed for Ascending is IsAscending, so log text does not match the property
     * name.
     */
    override fun toString(): String {
        return "ZNIndicesBean(LocalDateTime=$LocalDateTime, Category=$Category, EpochDateTime=$EpochDateTime, Value=$Value, CategoryValue=$CategoryValue, Text=$Text, ID=$ID, IsAscending=$Ascending, Link=$Link, Name=$Name, MobileLink=$MobileLink)"
    }
}
