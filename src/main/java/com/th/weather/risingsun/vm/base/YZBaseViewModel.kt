package com.th.weather.risingsun.vm.base

import androidx.lifecycle.ViewModel

/** Base of the app's view models (WGBaseVMActivity/WGBaseVMFragment hold one). */
abstract class YZBaseViewModel : ViewModel()
