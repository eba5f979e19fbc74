/*
 * Launches SplashActivityZs through HomeTestBase and follows the first-run agreement dialog.
 * Agreeing stores the flag, waits until the token and the agreement address are cached, and starts
 * MainActivity only after about five seconds. Disagreeing finishes the splash without storing
 * anything. A flag stored before launch skips the dialog altogether.
 */
package com.th.weather.risingsun.ui.splash

import android.view.View
import app.ui.dialog.AgreementDialog
import com.th.weather.risingsun.R
import com.th.weather.risingsun.ui.HomeTestBase
import com.th.weather.risingsun.ui.waitFor
import com.th.weather.risingsun.ui.MainActivity
import com.th.weather.risingsun.util.CacheUtils
import com.weather.library.core.config.AgreementState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The first-run agreement and the way from the splash to the main screen. */
@RunWith(RobolectricTestRunner::class)
class SplashActivityZsTest : HomeTestBase() {

    private fun splash() = launch(SplashActivityZs::class.java)
    /**
     * The cast fails if any dialog other than AgreementDialog is the newest.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as AgreementDialog


    @Test
    fun agreeingStoresItFetchesTokenAndAgreementsAndOpensMainAfterFiveSeconds() {
        val splash = splash()
        assertTrue(dialog().isShowing)
        dialog().findViewById<View>(R.id.tv_agree).performClick()
        assertTrue(AgreementState.isAgreed())
        assertFalse(dialog().isShowing)
        waitFor { CacheUtils.getString("login_token").isNotEmpty() && CacheUtils.getString("user_agreement").isNotEmpty() }
        // At four seconds nothing has started yet, and at five and a half MainActivity has.
        // Together the two checks bracket the five-second delay.
        idle(4000)
        assertNull(started())
        idle(1500)
        assertEquals(MainActivity::class.java.name, started())
        assertTrue(splash.isFinishing)
    }

    @Test
    fun disagreeingClosesTheApp() {
        val splash = splash()
        dialog().findViewById<View>(R.id.tv_cancel).performClick()
        assertTrue(splash.isFinishing)
        assertFalse(AgreementState.isAgreed())
    }

    @Test
    fun aSecondRunSkipsTheAgreement() {
        // Setting the flag before launch plays the part of an earlier run's agreement, so no
        // dialog is shown at all.
        AgreementState.setAgreed(true)
        splash()
        assertNull(ShadowDialog.getLatestDialog())
        idle(5500)
        assertEquals(MainActivity::class.java.name, started())
    }
}
