package com.th.weather.risingsun.ui.cloud

import com.chad.library.adapter.base.entity.MultiItemEntity

/** One row of the cloud list: itemType 1 is a cloud card, 2 the banner row. */
data class CloudBean(
    val id: Int,
    val icon: Int,
    val title: String,
    val description: String,
    override val itemType: Int
) : MultiItemEntity
