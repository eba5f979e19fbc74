/*
 * Result screen shown after cleaning. initView pads the title bar for the status bar, makes the
 * bar transparent, schedules AdLoader.run with an empty callback, loads an ad into fl_g_a, fills
 * the texts and routes the back icon to onBackPressed. Back, from either the icon or the system,
 * starts MainActivity in a fresh task and finishes this screen.
 */
package com.th.weather.risingsun.ui.clear

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import com.th.weather.risingsun.R
import com.th.weather.risingsun.ui.MainActivity
import com.th.weather.risingsun.ui.base.WGBaseActivity
import com.th.weather.risingsun.ad.AdLoader
import com.th.weather.risingsun.util.ClickUtils
import com.th.weather.risingsun.util.StatusBarUtil
import kotlinx.android.synthetic.main.activity_rubbish_finish.*

class RubbishFinishActivity : WGBaseActivity() {
    private val handler = Handler()

    override fun getLayoutId(): Int = R.layout.activity_rubbish_finish

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setStatusBarPadding(this, rl_com_title)
        StatusBarUtil.setTransparentStatusBar(this, false)

        // The result ad shows 1000 ms after the view is set up, unless the screen is gone by then.
        handler.postDelayed({
            AdLoader.run(this) {
            }
        }, 1000)
        AdLoader.load(this, fl_g_a)

        tv_common_title.setText("清理垃圾完成")
        tv_text.setText("清理完成")
        tv_text1.setText("养成清理习惯，可以让手机使用更久！")
        ClickUtils.setOnClick(iv_com_back, object : ClickUtils.OnClickListener {
            override fun onClick() {
                //点击
                onBackPressed()
            }
        })
    }

    override fun initData() {

    }

    override fun onDestroy() {
        super.onDestroy()
        handler.removeCallbacksAndMessages(null)
    }

    override fun onBackPressed() {
        val intent = Intent(this, MainActivity::class.java)
        // NEW_TASK with CLEAR_TASK removes every activity in the task before MainActivity starts,
        // so pressing back from the main screen does not return to the clean screens.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()

    }

}
