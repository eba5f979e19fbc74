/*
 * Base activity that fixes the startup order for subclasses: onCreate applies the theme before
 * super.onCreate, sets the layout from getLayoutId, locks portrait, registers the activity with
 * LoadingDialog, applies the immersion bar, then runs initScreen. initScreen calls initView before
 * initData, and subclasses override it to add steps ahead of both.
 */
package com.th.weather.risingsun.ui.base

import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.gyf.immersionbar.ImmersionBar
import com.th.weather.risingsun.R
import AppHolder.base.core.common.ext.themeId
import common.lib.core.base.util.LoadingDialog

abstract class WGBaseActivity : AppCompatActivity() {

    abstract fun getLayoutId(): Int

    abstract fun initData()

    abstract fun initView(savedInstanceState: Bundle?)


    open fun initImmersionBar() {
        ImmersionBar.with(this).statusBarDarkFont(true).navigationBarColor(R.color.white).init()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // setTheme must run before super.onCreate so the theme is in place when the window and
        // views are created.
        setTheme(themeId())
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        try {
            this.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }catch (e:Exception) {
            // ignored
        }

        LoadingDialog.getInstance().register(this)
        initImmersionBar()
        initScreen(savedInstanceState)
    }

    override fun onDestroy() {
        super.onDestroy()
        LoadingDialog.getInstance().register(this)
    }


    open fun initScreen(savedInstanceState: Bundle?) {
        initView(savedInstanceState)
        initData()
    }


}
