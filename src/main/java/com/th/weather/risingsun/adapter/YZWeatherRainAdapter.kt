/*
 * Binds each MojiForecastBean in the rain or cooling list to a row with the date in MM月dd日 form,
 * the weekday, the day icon and condition, and the day/night temperatures.
 */
package com.th.weather.risingsun.adapter

import com.base.library.core.utils.AqiLevels
import com.base.library.core.utils.DateUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.th.weather.risingsun.R
import com.th.weather.risingsun.bean.weather.MojiForecastBean

/**
 * One row a day of the rain or cooling days: date, weekday, icon, condition and temperatures.
 */
class YZWeatherRainAdapter : BaseQuickAdapter<MojiForecastBean, BaseViewHolder>(R.layout.item_rain_day) {
    override fun convert(holder: BaseViewHolder, item: MojiForecastBean) {
        // Parsing then formatting turns yyyy-MM-dd into month and day; unparsable text shows
        // empty.
        holder.setText(R.id.tv_item_date, DateUtils.dateToStr(DateUtils.parse(item.predictDate, "yyyy-MM-dd"), "MM月dd日"))
        holder.setText(R.id.tv_item_week, DateUtils.getWeekday(item.predictDate))
        // Missing or non-numeric condition ids fall back to -1, drawn as the cloudy icon.
        holder.setImageResource(R.id.iv_item_weather, AqiLevels.getIcon(item.conditionIdDay?.toIntOrNull() ?: -1))
        holder.setText(R.id.tv_item_condition, item.conditionDay)
        holder.setText(R.id.tv_item_temp, "${item.tempDay}°/${item.tempNight}°")
    }
}
