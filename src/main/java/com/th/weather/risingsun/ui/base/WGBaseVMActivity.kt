/*
 * Activity base that creates the view model and registers its observers in initScreen, so
 * mViewModel is set before initView and initData run.
 */
package com.th.weather.risingsun.ui.base

import android.os.Bundle
import com.th.weather.risingsun.vm.base.YZBaseViewModel

abstract class WGBaseVMActivity<VM : YZBaseViewModel> : WGBaseActivity() {

    lateinit var mViewModel: VM

    abstract fun createViewModel(): VM

    abstract fun observeViewModel()

    override fun initScreen(savedInstanceState: Bundle?) {
        this.mViewModel = createViewModel()
        observeViewModel()
        super.initScreen(savedInstanceState)
    }
}
