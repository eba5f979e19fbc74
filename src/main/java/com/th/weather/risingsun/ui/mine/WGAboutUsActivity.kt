/*
 * Shows the About Us screen. getLayoutId supplies the layout, initView sets up the top bar, title
 * and back button, and initData fills in the version label from AppUtils.
 */
package com.th.weather.risingsun.ui.mine

import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.th.weather.risingsun.R
import com.th.weather.risingsun.ui.base.WGBaseActivity
import com.th.weather.risingsun.util.AppUtils
import com.th.weather.risingsun.util.StatusBarUtil

/** 关于我们: the app's name and installed version, with a back button. */
class WGAboutUsActivity : WGBaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_about_us
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Lets the shared helper adjust the top bar for the status bar so the title row is laid
        // out around it.
        StatusBarUtil.setStatusBarPadding(this, findViewById<RelativeLayout>(R.id.rl_top))
        findViewById<TextView>(R.id.tv_title).text = "关于我们"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
    }

    override fun initData() {
        // Prefixes the version name with "V", so a version name 1.2.0 reads V1.2.0.
        findViewById<TextView>(R.id.tv_version).text = "V" + AppUtils.getVersionName()
    }
}
