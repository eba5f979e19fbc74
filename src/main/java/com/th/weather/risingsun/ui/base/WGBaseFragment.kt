/*
 * Base fragment that inflates getLayoutId without attaching it to the container and defers
 * initView and initData to the first onResume after a view is created. isLoaded guards this:
 * onResume sets it so later resumes skip the load, and onDestroyView clears it so a recreated view
 * loads again.
 */
package com.th.weather.risingsun.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

abstract class WGBaseFragment : Fragment() {
    private var isLoaded = false
    abstract fun getLayoutId(): Int
    abstract fun initView()

    abstract fun initData()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        isLoaded = false
    }

    override fun onResume() {
        super.onResume()
        // 第二次可见，不再加载数据
        if (!isLoaded){
            isLoaded = true
            lazyLoad()
        }
    }

    open fun lazyLoad() {
        initView()
        initData()
    }
}
