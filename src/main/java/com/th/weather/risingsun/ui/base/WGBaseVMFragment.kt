/*
 * Fragment counterpart: lazyLoad creates the view model and observers on each new view's first
 * resume, before initView and initData.
 */
package com.th.weather.risingsun.ui.base

import com.th.weather.risingsun.vm.base.YZBaseViewModel

abstract class WGBaseVMFragment<VM : YZBaseViewModel> : WGBaseFragment() {
    lateinit var mViewModel: VM
    abstract fun createViewModel(): VM

    abstract fun observeViewModel()

    override fun lazyLoad() {
        this.mViewModel = createViewModel()
        observeViewModel()
        super.lazyLoad()
    }
}
