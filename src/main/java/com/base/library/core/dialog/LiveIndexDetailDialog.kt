package com.base.library.core.dialog

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.th.weather.risingsun.R
import com.th.weather.risingsun.bean.LiveIndexBean
import com.th.weather.risingsun.bean.weather.MojiForecastBean

/**
 * A living index's detail for a place: the index's icon, name, status and description.
 * The forecasts are the ones the caller holds for that place.
 */
class LiveIndexDetailDialog(
    activity: Activity,
    private val title: String,
    private val liveIndexBean: LiveIndexBean?,
    val dailyForecasts: List<*>?,
    val forecast: List<MojiForecastBean>?
) : Dialog(activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_live_index)
        findViewById<TextView>(R.id.tv_place).text = title
        liveIndexBean?.let {
            findViewById<ImageView>(R.id.iv_icon).setImageResource(it.iconRes)
            findViewById<TextView>(R.id.tv_name).text = it.name
            findViewById<TextView>(R.id.tv_status).text = it.status
            findViewById<TextView>(R.id.tv_desc).text = it.desc
        }
        findViewById<TextView>(R.id.tv_ok).setOnClickListener { dismiss() }
    }
}
