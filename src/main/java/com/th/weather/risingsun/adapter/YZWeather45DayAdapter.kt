/*
 * Binds each MojiForecastBean to a forecast row. The predictDate text gives both the weekday and a
 * short date, and the day condition id gives the icon. The item's selected flag sets the row's
 * selected state.
 */
package com.th.weather.risingsun.adapter

import com.base.library.core.utils.AqiLevels
import com.base.library.core.utils.DateUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.th.weather.risingsun.R
import com.th.weather.risingsun.bean.weather.MojiForecastBean

/**
 * One row a forecast day: weekday, date, icon, condition and temperatures; the selected day is marked.
 */
class YZWeather45DayAdapter : BaseQuickAdapter<MojiForecastBean, BaseViewHolder>(R.layout.item_day_forecast) {
    override fun convert(holder: BaseViewHolder, item: MojiForecastBean) {
        // Set on every bind, so a recycled row never keeps another day's selection.
        holder.itemView.isSelected = item.selected
        holder.setText(R.id.tv_item_week, DateUtils.getWeekday(item.predictDate))
        // The yyyy-MM-dd text is rewritten as MM/dd; a missing or unmatched date yields empty
        // text.
        holder.setText(R.id.tv_item_date, DateUtils.dateToStr(DateUtils.parse(item.predictDate, "yyyy-MM-dd"), "MM/dd"))
        // A null or non-numeric id becomes -1, which getIcon's else branch shows as cloudy.
        holder.setImageResource(R.id.iv_item_weather, AqiLevels.getIcon(item.conditionIdDay?.toIntOrNull() ?: -1))
        holder.setText(R.id.tv_item_condition, item.conditionDay)
        holder.setText(R.id.tv_item_temp, "${item.tempDay}°/${item.tempNight}°")
    }
}
