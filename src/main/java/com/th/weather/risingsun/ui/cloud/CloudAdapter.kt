/*
 * Renders cloud-list rows in two layouts chosen by view type: type 1 fills an icon, title and
 * description from the bean, while type 2 hands its banner container to ActionUtil.show.
 */
package com.th.weather.risingsun.ui.cloud

import android.app.Activity
import android.widget.FrameLayout

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.th.weather.risingsun.R

import com.th.weather.risingsun.action.ActionUtil

class CloudAdapter(val activity: Activity, list: MutableList<CloudBean>) :
    BaseMultiItemQuickAdapter<CloudBean, BaseViewHolder>(list) {
    init {
        addItemType(1, R.layout.fragment_cloud_recycle_item)
        addItemType(2, R.layout.fragment_cloud_recycle_banner)

        // Registering iv_action makes taps on that icon go to the adapter's child-click listener
        // rather than the row's item-click listener.
        addChildClickViewIds(R.id.iv_action)
    }

    override fun convert(helper: BaseViewHolder, item: CloudBean) {
        when (helper.itemViewType) {
            1 -> {
                helper.setImageResource(R.id.iv_item_cloud, item.icon)
                helper.setText(R.id.tv_item_title, item.title)
                helper.setText(R.id.tv_item_content, item.description)
            }
            2 -> {
                // Type 2 rows bind no bean fields, so the placeholder bean's values are never
                // displayed.
                val banner: FrameLayout = helper.getView(R.id.fl_top_banner)
                activity?.run {
                    ActionUtil.show(activity, banner)
                }
            }
        }
    }
}
