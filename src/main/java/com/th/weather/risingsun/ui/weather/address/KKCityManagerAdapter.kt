/*
 * Binds each saved city to a row of the city-management list. Depending on editMode, the row shows
 * either a browsing look (weather icon and temperature range) or an editing look (delete button
 * and default-city label). Taps on the delete button, the default label and the row container
 * reach the host as child clicks. Each row also shows the most specific non-empty place name, a
 * location marker and selection states for the displayed and default city.
 */
package com.th.weather.risingsun.ui.weather.address

import android.text.TextUtils
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.th.weather.risingsun.R
import com.th.weather.risingsun.bean.ZNAdressManagerBean

import com.th.weather.risingsun.util.LogUtils
import com.base.library.core.utils.AqiLevels

class KKCityManagerAdapter : BaseQuickAdapter<ZNAdressManagerBean, BaseViewHolder>(R.layout.item_address_manager) {
    /**
     * Read only while a row is being bound, so after changing it the host has to rebind the rows
     * before the new look appears.
     */
    var editMode = false
    init {
        addChildClickViewIds(R.id.imgBtnDelete, R.id.tvDefault, R.id.ll_item)
    }

    override fun convert(holder: BaseViewHolder, item: ZNAdressManagerBean) {
        if (editMode) {
            holder.getView<ImageButton>(R.id.imgBtnDelete).visibility = View.VISIBLE
            holder.getView<TextView>(R.id.tvDefault).visibility = View.VISIBLE
            holder.getView<ImageView>(R.id.ivWeather).visibility = View.GONE
            holder.getView<TextView>(R.id.tvTemperature).visibility = View.GONE
            // While editing, the row container is disabled, so tapping the row itself delivers
            // nothing and only the delete button and the default label act.
            holder.getView<LinearLayout>(R.id.ll_item).isEnabled = false
        } else {
            holder.getView<ImageButton>(R.id.imgBtnDelete).visibility = View.GONE
            holder.getView<TextView>(R.id.tvDefault).visibility = View.GONE
            holder.getView<ImageView>(R.id.ivWeather).visibility = View.VISIBLE
            holder.getView<TextView>(R.id.tvTemperature).visibility = View.VISIBLE
            holder.getView<LinearLayout>(R.id.ll_item).isEnabled = true
        }

        // Picks the narrowest non-empty name. With district empty and city "A", the row shows "A".
        // With district and city both empty, it falls back to the province, or to an empty string
        // when that is null.
        var cityName: String? = ""
        if (!TextUtils.isEmpty(item.district)) {
            cityName = item.district
        } else if (!TextUtils.isEmpty(item.city)) {
            cityName = item.city
        } else {
            cityName = item.province ?: ""
        }
        holder.getView<TextView>(R.id.tvCityName).text = cityName
        holder.getView<ImageView>(R.id.ivLocal).visibility = if (item.isLocation) View.VISIBLE else View.GONE
        LogUtils.log("city mangaer " + item.iconId)
        LogUtils.log("city mangaer type " + item.type)
        // type selects which AqiLevels mapping turns iconId into a drawable; any other type sets
        // no image in this call.
        when (item.type) {
            1 -> {
                holder.setImageResource(R.id.ivWeather, AqiLevels.getIconType1(item.iconId))
            }

            2 -> {
                holder.setImageResource(R.id.ivWeather, AqiLevels.getIconType2(item.iconId))
            }
        }


        holder.getView<TextView>(R.id.tvTemperature).text = item.weatherRange ?: ""

        // The content area's selected state marks the city currently on display, and the default
        // label's selected state and text mark whether this city is the default.
        holder.getView<RelativeLayout>(R.id.rl_content).isSelected = item.isCurrentShow
        holder.getView<TextView>(R.id.tvDefault).isSelected = item.isDefault
        holder.getView<TextView>(R.id.tvDefault).text = if (item.isDefault) "已为默认城市" else "设为默认城市"
    }
}
