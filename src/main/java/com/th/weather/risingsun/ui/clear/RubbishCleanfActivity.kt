/*
 * Shows a cleaning animation, then hands off to the finish screen. initData counts tv_speedup up
 * over 3500 ms to a random number with an MB suffix. It also posts a task for the same 3500 ms
 * that runs AdLoader, and in its callback opens RubbishFinishActivity and finishes. onDestroy
 * clears the handler so the task does not run after the screen is gone.
 */
package com.th.weather.risingsun.ui.clear

import android.os.Bundle
import android.os.Handler
import com.th.weather.risingsun.R
import com.th.weather.risingsun.ui.base.WGBaseActivity
import com.umeng.analytics.MobclickAgent
import AppHolder.base.core.common.ext.randomInt
import com.th.weather.risingsun.ad.AdLoader
import com.th.weather.risingsun.util.StatusBarUtil
import kotlinx.android.synthetic.main.activity_rubbish_clean.*
import org.jetbrains.anko.startActivity

class RubbishCleanfActivity : WGBaseActivity() {


    val handler: Handler = Handler()


    public override fun onBackPressed() {
        super.onBackPressed()
    }

    var isCourse = false

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setStatusBarPadding(this, rl_top)
    }

    override fun getLayoutId(): Int = R.layout.activity_rubbish_clean

    override fun initData() {

        // The analytics event is sent only when isCourse is true.
        if (isCourse) {
            MobclickAgent.onEvent(this, "bdcs_course")
        }


        tv_speedup.setDuration(3500)
        tv_speedup.setNumberString(400.randomInt(600).toString(), "0")
        tv_speedup.setPostfixString("MB")
        handler.postDelayed({
            AdLoader.run(this) {
                startActivity<RubbishFinishActivity>()
                finish()
            }
        }, 3500)
    }


}
