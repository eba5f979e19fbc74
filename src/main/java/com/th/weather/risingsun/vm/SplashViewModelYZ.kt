/*
 * Declares the splash screen's view model, adding nothing to the shared base.
 */
package com.th.weather.risingsun.vm

import com.th.weather.risingsun.vm.base.YZBaseViewModel

class SplashViewModelYZ : YZBaseViewModel()
