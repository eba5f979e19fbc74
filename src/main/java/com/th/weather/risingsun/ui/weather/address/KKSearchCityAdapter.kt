/*
 * Renders a city search result as one line that joins place names from most to least specific with
 * "·". Each name gets a highlight colour when it contains searchText and black otherwise.
 * searchText is read on every bind, so rows reflect a new query only after they are rebound.
 */
package com.th.weather.risingsun.ui.weather.address

import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.widget.TextView

import androidx.annotation.LayoutRes

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.th.weather.risingsun.R
import com.th.weather.risingsun.bean.ZNAdressManagerBean
import com.th.weather.risingsun.util.SpanUtils

class KKSearchCityAdapter(@LayoutRes layoutResId: Int) : BaseQuickAdapter<ZNAdressManagerBean, BaseViewHolder>(layoutResId) {
    var searchText = ""
    override fun convert(holder: BaseViewHolder, item: ZNAdressManagerBean) {
        val builder: SpannableStringBuilder = SpannableStringBuilder()
        // There are three layouts: only the province when district and city are both empty,
        // "city·province" when just the district is empty, and "district·city·province" otherwise.
        // The separators get no colour call of their own.
        if (TextUtils.isEmpty(item.district) && TextUtils.isEmpty(item.city)) {
            // The !! on province, and on city in the later branches, throws NullPointerException
            // when that name is null, so each result must carry every name its branch prints.
            holder.getView<TextView>(R.id.tvCity).text = SpanUtils.with(holder.getView(R.id.tvCity))
                .append(item.province!!)
                .setForegroundColor(if (item.province!!.contains(searchText!!)) Color.parseColor("#3E92FF") else Color.BLACK)
                .create()
        } else if (TextUtils.isEmpty(item.district)) {
            // Example: with searchText "Shan", city "Shanghai" and a province not containing
            // "Shan", the city part is highlighted and the province stays black.
            holder.getView<TextView>(R.id.tvCity).text = SpanUtils.with(holder.getView(R.id.tvCity))
                .append(item.city!!)
                .setForegroundColor(if (item.city!!.contains(searchText!!)) Color.parseColor("#3E92FF") else Color.BLACK)
                .append("·")
                .append(item.province!!)
                .setForegroundColor(if (item.province!!.contains(searchText!!)) Color.parseColor("#3E92FF") else Color.BLACK)
                .create()
        } else {

            holder.getView<TextView>(R.id.tvCity).text = SpanUtils.with(holder.getView(R.id.tvCity))
                .append(item.district)
                .setForegroundColor(if (item.district.contains(searchText!!)) Color.parseColor("#3E92FF") else Color.BLACK)
                .append("·")
                .append(item.city!!)
                .setForegroundColor(if (item.city!!.contains(searchText!!)) Color.parseColor("#3E92FF") else Color.BLACK)
                .append("·")
                .append(item.province!!)
                .setForegroundColor(if (item.province!!.contains(searchText!!)) Color.parseColor("#3E92FF") else Color.BLACK)
                .create()
        }
    }
}
