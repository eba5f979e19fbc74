package com.th.weather.risingsun.util

import com.weather.library.core.config.AgreementState

/** The signed-in state: the accepted agreement (AgreementState), which logging out clears. */
object LoginManager {

    @JvmStatic
    fun setLoggedIn(loggedIn: Boolean) = AgreementState.setAgreed(loggedIn)
}
