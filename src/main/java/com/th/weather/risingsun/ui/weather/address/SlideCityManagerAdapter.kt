package com.th.weather.risingsun.ui.weather.address

import android.text.TextUtils
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.th.weather.risingsun.R
import com.th.weather.risingsun.bean.ZNAdressManagerBean

/**
 * The saved cities in the side drawer: text_city opens the city, text_cityname marks it shown,
 * img_close deletes it (child clicks). The city shown is highlighted; the located one has a mark.
 */
class SlideCityManagerAdapter :
    BaseQuickAdapter<ZNAdressManagerBean, BaseViewHolder>(R.layout.item_slide_city), LoadMoreModule {

    init {
        addChildClickViewIds(R.id.text_city, R.id.text_cityname, R.id.img_close)
    }

    /** True while the list's item animations (adding or removing a row) run. */
    val isAnimating: Boolean
        get() = recyclerViewOrNull?.isAnimating == true

    fun setEnableLoadMore(enable: Boolean) {
        loadMoreModule.isEnableLoadMore = enable
    }

    override fun convert(holder: BaseViewHolder, item: ZNAdressManagerBean) {
        val name = if (!TextUtils.isEmpty(item.district)) item.district else item.city ?: item.province ?: ""
        holder.setText(R.id.text_city, name)
        holder.setText(R.id.text_cityname, listOfNotNull(item.city, item.province).filter { it != name }.distinct().joinToString(" · "))
        holder.getView<TextView>(R.id.text_city)
            .setCompoundDrawablesWithIntrinsicBounds(if (item.isLocation) R.drawable.ic_city_located else 0, 0, 0, 0)
        holder.itemView.isSelected = item.isCurrentShow
    }
}
