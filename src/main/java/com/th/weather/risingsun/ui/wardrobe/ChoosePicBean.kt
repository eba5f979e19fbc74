package com.th.weather.risingsun.ui.wardrobe

import com.chad.library.adapter.base.entity.MultiItemEntity

/** One cell of the album grid: a picture (type 1) or the camera cell (type 0). */
class ChoosePicBean(val path: String, val type: Int) : MultiItemEntity {
    var checked = false
    override val itemType: Int
        get() = type
}
