/*
 * Binds each LiveIndexBean to one item_live_index cell. The bean's colour resource becomes the
 * whole cell's background, and its icon, name and status fill the cell's views.
 */
package com.th.weather.risingsun.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.th.weather.risingsun.R
import com.th.weather.risingsun.bean.LiveIndexBean

/**
 * One cell a living index: its icon, name and status on its colour.
 */
class KKLiveIndexAdapter : BaseQuickAdapter<LiveIndexBean, BaseViewHolder>(R.layout.item_live_index) {
    override fun convert(holder: BaseViewHolder, item: LiveIndexBean) {
        holder.itemView.setBackgroundResource(item.colorRes)
        holder.setImageResource(R.id.iv_icon, item.iconRes)
        holder.setText(R.id.tv_name, item.name)
        holder.setText(R.id.tv_status, item.status)
    }
}
