/*
 * Drives the mine tab of MainActivity under Robolectric. Before each test, setUp saves a city,
 * marks the agreement accepted, launches MainActivity and taps the fourth tab, so every test
 * starts from a visible MineFragment. Each test taps a row through click, which idles the main
 * looper for a second afterwards. It then either builds the started activity by hand from the
 * recorded intent or reads the newest dialog and toast. The update test stops the stub server and
 * restarts it. Both logout tests end in assertLoggedOutAfterThreeSeconds, which expects the stored
 * login state to stay until the third second and be cleared after it.
 */
package com.th.weather.risingsun.ui.mine

import AppHolder.core.Scope.Scope.dialog.PrivacyRevokeDialog
import android.app.Dialog
import app.ui.dialog.AgreementDialog
import com.th.weather.risingsun.ui.splash.SplashActivityZs
import com.weather.library.core.config.AgreementState
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.base.lib.common.dialog.ConfirmDialog
import com.base.lib.common.dialog.UpdateDialog
import com.th.weather.risingsun.R
import com.th.weather.risingsun.ui.HomeTestBase
import com.th.weather.risingsun.ui.waitFor
import com.th.weather.risingsun.ui.MainActivity
import com.th.weather.risingsun.ui.wb.WGWAActivity
import com.th.weather.risingsun.util.CacheUtils
import com.th.weather.stub.WeatherStubServer
import android.widget.EditText
import android.widget.RadioButton
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The mine tab's jobs, reached as a user does: MainActivity with a saved city, then the fourth tab. */
@RunWith(RobolectricTestRunner::class)
class MineFragmentTest : HomeTestBase() {

    private lateinit var host: MainActivity
    private lateinit var mine: MineFragment

    @Before
    fun setUp() {
        // Both pieces of state are set before launch. The logout tests later rely on the agreement
        // flag set here still being in force two seconds after the confirming tap.
        save(city("310101", "上海市", "黄浦区", "上海市"))
        AgreementState.setAgreed(true)
        host = launch(MainActivity::class.java)
        host.findViewById<View>(R.id.ll_four).performClick()
        idle(1000)
        // The fragment is found by type among the manager's fragments. first throws if the tab tap
        // did not add a MineFragment, so setup fails before any test runs.
        mine = host.supportFragmentManager.fragments.first { it is MineFragment } as MineFragment
        assertTrue(mine.isVisible)
    }

    /**
     * Taps a view inside the fragment, then idles a second so that handlers which post work, start
     * activities or show dialogs have run before the test looks.
     */
    private fun click(id: Int) = mine.requireView().findViewById<View>(id).performClick().also { idle(1000) }


    /**
     * Robolectric only records startActivity, so this builds WGWAActivity itself with the same url
     * and type extras the rows send. It waits until the WebView has loaded some address, which
     * lets callers read lastLoadedUrl.
     */
    private fun web(key: String, type: Int): WebView {
        val intent = android.content.Intent(host, WGWAActivity::class.java).putExtra("url", key).putExtra("type", type)
        val web = Robolectric.buildActivity(WGWAActivity::class.java, intent).setup().get().findViewById<WebView>(R.id.webView)
        waitFor { shadowOf(web).lastLoadedUrl != null }
        return web
    }

    /**
     * The dialog version of click: it taps a view by id inside the dialog, then idles a second.
     */
    private fun Dialog.tap(id: Int) = findViewById<View>(id).performClick().also { idle(1000) }

    @Test
    fun agreementRowsOpenTheWebScreenWhichLoadsTheCachedOrFetchedAddress() {
        // Each row maps to the cache key it must pass as the url extra, and every row must use
        // type 1.
        mapOf(R.id.rl_ys to "privacy_agreement", R.id.rl_user to "user_agreement",
            R.id.rl_sdk to "sdk_list_agreement", R.id.rl_detailed to "detailed_list_agreement").forEach { (row, key) ->
            click(row)
            val started = shadowOf(host).nextStartedActivity
            assertEquals(WGWAActivity::class.java.name, started.component!!.className)
            assertEquals(key, started.getStringExtra("url"))
            assertEquals(1, started.getIntExtra("type", 0))
        }
        // With the key already cached, the screen loads the cached address unchanged.
        CacheUtils.put("user_agreement", "http://127.0.0.1/cached")
        assertEquals("http://127.0.0.1/cached", shadowOf(web("user_agreement", 1)).lastLoadedUrl)
        // Nothing cached: the list is fetched, each address cached, then the page loaded.
        val fetched = shadowOf(web("sdk_list_agreement", 1)).lastLoadedUrl
        assertTrue(fetched.startsWith(WeatherStubServer.baseUrl))
        assertEquals(fetched, CacheUtils.getString("sdk_list_agreement"))
        assertTrue(CacheUtils.getString("privacy_agreement").isNotEmpty())
        // An unknown key with type 0 ends on the error page's address instead of a fetched one.
        val errorPage = web("no_such_agreement", 0)
        assertEquals("https://error/", shadowOf(errorPage).lastLoadedUrl)
        // The loading indicator closes once the page, the error page too, has finished loading.
        val screen = errorPage.context as WGWAActivity
        // The shadow WebView does not call its client by itself, so the loading fragment stays
        // until onPageFinished is invoked by hand.
        assertNotNull(screen.supportFragmentManager.findFragmentByTag("loading"))
        shadowOf(errorPage).webViewClient.onPageFinished(errorPage, "https://error/")
        idle()
        assertNull(screen.supportFragmentManager.findFragmentByTag("loading"))
    }

    @Test
    fun feedbackIsCheckedThenSentAndTheScreenClosesWithTheServersMessage() {
        click(R.id.rl_feedback)
        // nextStartedActivity returns the intent the row sent, so the feedback screen gets the
        // same extras it would in use.
        val screen = Robolectric.buildActivity(WGFeedbackActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        val idea = screen.findViewById<EditText>(R.id.et_idea)
        val phone = screen.findViewById<EditText>(R.id.et_phone)
        val commit = screen.findViewById<View>(R.id.tv_commit)
        // The phone number has only ten digits, so the phone check rejects it even though the
        // content is filled.
        idea.setText("希望增加降雨提醒")
        phone.setText("1380013800")
        commit.performClick()
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast())
        // Content made only of spaces counts as empty, even with a valid eleven-digit number.
        idea.setText("  ")
        phone.setText("13800138000")
        commit.performClick()
        assertEquals("反馈内容或者联系人不能为空", ShadowToast.getTextOfLatestToast())
        idea.setText("希望增加降雨提醒")
        // With valid input and a radio button chosen, the request goes to the stub server. The
        // test waits for the screen to finish before reading the thank-you toast.
        screen.findViewById<RadioButton>(R.id.rb_gz).isChecked = true
        commit.performClick()
        waitFor { screen.isFinishing }
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("感谢您的反馈"))
    }

    @Test
    fun aboutShowsTheInstalledVersion() {
        click(R.id.rl_about)
        val about = Robolectric.buildActivity(WGAboutUsActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        // The version row prefixes the installed versionName with V. The update test later sets
        // that versionName to match the offered release.
        assertEquals("V1.0.0", about.findViewById<TextView>(R.id.tv_version).text.toString())
        about.findViewById<View>(R.id.iv_back).performClick()
        assertTrue(about.isFinishing)
    }

    @Test
    fun updateCheckShowsTheNewerVersionOrSaysItIsTheLatest() {
        // The server down: the check fails with the service error, not as an equal version.
        WeatherStubServer.stop()
        // The finally block restarts the server even if the wait times out, so the rest of this
        // test and later tests can still reach it.
        try {
            click(R.id.rl_update)
            waitFor { ShadowToast.getTextOfLatestToast() == "服务异常，请稍后重试" }
        } finally {
            WeatherStubServer.ensureStarted()
        }
        // Resetting the toast log keeps the earlier error toast from satisfying a later wait.
        ShadowToast.reset()
        click(R.id.rl_update)
        // The installed 1.0.0 is older than the offered version, so an UpdateDialog appears with
        // the offer in its title.
        waitFor { ShadowDialog.getLatestDialog() is UpdateDialog }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("发现新版本 V1.1.0", dialog.findViewById<TextView>(R.id.tv_title).text.toString())
        dialog.dismiss()
        // The installed version equals the offered one.
        shadowOf(host.packageManager).getInternalMutablePackageInfo(host.packageName).versionName = "1.1.0"
        click(R.id.rl_update)
        waitFor { ShadowToast.getTextOfLatestToast() == "您已是最新版本" }
    }

    @Test
    fun deletingTheAccountTakesTwoConfirmationsAndClearsTheLoginState() {
        // Fills the cache entries that the logout path must empty.
        login()
        click(R.id.rl_delete)
        // The cast fails if the delete row shows any other dialog. The assertNotSame below proves
        // the first sure tap opens a fresh confirmation instead of closing with the first one.
        val first = ShadowDialog.getLatestDialog() as ConfirmDialog
        first.tap(R.id.tv_sure)
        val second = ShadowDialog.getLatestDialog() as ConfirmDialog
        assertNotSame(first, second)
        assertTrue(second.isShowing)
        second.tap(R.id.tv_sure)
        assertEquals("已注销，3s后将自动退出应用", ShadowToast.getTextOfLatestToast())
        assertLoggedOutAfterThreeSeconds()
    }

    @Test
    fun revokingTheAgreementClearsTheSameState() {
        login()
        click(R.id.rl_delete_user)
        (ShadowDialog.getLatestDialog() as PrivacyRevokeDialog).tap(R.id.tv_sure)
        assertEquals("已撤销协议，3s后将自动退出应用", ShadowToast.getTextOfLatestToast())
        assertLoggedOutAfterThreeSeconds()
    }

    /**
     * Writes a token and a non-empty city list, so the assertions can see both become empty.
     */
    private fun login() {
        CacheUtils.put("login_token", "t1")
        CacheUtils.put("city_manager", "[{\"city\":\"北京\"}]")
    }

    /** The confirming tap already took a second. */
    private fun assertLoggedOutAfterThreeSeconds() {
        // The tap's own second plus this one makes two of the three seconds, and the agreement is
        // still set. After one more second, the login flag, token and city list are empty and the
        // host is finishing.
        idle(1000)
        // Opening the tab left the agreement in force.
        assertTrue(AgreementState.isAgreed())
        idle(1000)
        assertFalse(CacheUtils.getBoolean("is_login"))
        assertEquals("", CacheUtils.getString("login_token"))
        assertEquals("", CacheUtils.getString("city_manager"))
        assertTrue(host.isFinishing)
        // The next start asks for the agreement again.
        launch(SplashActivityZs::class.java)
        // The cast fails unless the newest dialog on the next launch is AgreementDialog, which
        // shows that the logout also withdrew the stored agreement.
        assertTrue((ShadowDialog.getLatestDialog() as AgreementDialog).isShowing)
    }
}
