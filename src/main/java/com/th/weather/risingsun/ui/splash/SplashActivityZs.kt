/*
 * Runs a splash screen that first starts a background fetch of agreement URLs, then shows the
 * agreement dialog or goes straight to the splash animation. Accepting the dialog records the
 * agreement, notifies the application and starts the splash, while cancelling finishes the
 * activity. The splash plays a Lottie animation, requests a token in the background and schedules
 * one navigation to MainActivity after a delay. Pending callbacks are cleared in onDestroy so
 * navigation does not run after the activity is gone.
 */
package com.th.weather.risingsun.ui.splash

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import com.airbnb.lottie.LottieAnimationView
import com.th.weather.risingsun.R
import com.th.weather.risingsun.app.ZNApplication
import com.th.weather.risingsun.ui.MainActivity
import com.th.weather.risingsun.ui.base.WGBaseActivity
import com.weather.library.core.config.AgreementState
import app.ui.dialog.AgreementDialog
import com.th.weather.risingsun.api.ApiClient
import com.th.weather.risingsun.util.CacheUtils
import com.th.weather.risingsun.util.DeviceUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.LinkedHashMap

class SplashActivityZs : WGBaseActivity() {
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Guard that lets navigateToMain act at most once, even if it is reached more than once.
     */
    private var canJumpToMain = true
    private val splashHandler = Handler()
    /**
     * Posted by playSplashAnimation on splashHandler and removed again in onDestroy.
     */
    private val toMainRunnable = Runnable { navigateToMain() }

    override fun getLayoutId(): Int {
        return R.layout.avtivity_zs_splash
    }

    override fun initData() {}
    override fun onDestroy() {
        super.onDestroy()
        mainHandler.removeCallbacksAndMessages(null)
        // A null token removes every pending runnable, including toMainRunnable, so a destroyed
        // splash never starts MainActivity late.
        splashHandler.removeCallbacksAndMessages(null)
    }

    fun navigateToMain() {
        if (!canJumpToMain) return
        canJumpToMain = false
        val intent = Intent("clearactivity_action")
        ZNApplication.getInstance().sendBroadcast(intent)
        val mainIntent = Intent(this, MainActivity::class.java)
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(mainIntent)
        finish()

    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The back key is consumed so the user cannot leave the splash, while other keys get the
        // default handling.
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    fun playSplashAnimation() {
        fetchToken()
        (findCachedView(R.id.iv_ani) as LottieAnimationView).visibility = View.VISIBLE
        (findCachedView(R.id.iv_ani) as LottieAnimationView).playAnimation()
        // Both branches of the delay below give 5000 ms, so index 1 or any other value waits the
        // same 5 seconds.
        val index = intent.getIntExtra("index", 0)

        splashHandler.postDelayed(
            toMainRunnable,
            (if (index == 1) 5000 else 5000).toLong()
        )
    }

    // Show the agreement dialog until the user has accepted it once
    fun checkAgreement() {
        if (!AgreementState.isAgreed()) {
            AgreementDialog.show(
                this,
                object : AgreementDialog.DialogCallback {
                    override fun onCancel() {
                        finish()
                    }

                    override fun onAgree() {
                        // The flag is stored before onAgreementAccepted and startSplash, so later
                        // launches take the else branch and skip the dialog.
                        AgreementState.setAgreed(true)
                        (ZNApplication.getInstance() as ZNApplication).onAgreementAccepted()
                        startSplash()
                    }
                })
        } else {
            startSplash()
        }
    }

    // Caches the agreement URLs by protocol type
    fun loadAgreementList() {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val response = ApiClient(1).getApi().getAgreementList()
                // Only code 200 with non-null data is cached, and any exception, such as a network
                // failure, is swallowed, leaving earlier cached URLs in place.
                if (response.code == 200 && response!!.data != null) {
                    for (data in response.data!!) {
                        // Type 1 maps to privacy, 2 to user, 7 to the SDK list and 8 to the
                        // detailed list, other types are ignored, and a later entry of the same
                        // type overwrites an earlier one.
                        if (data?.protocolType != null && data.protocolType == 1) {
                            CacheUtils.put(
                                "privacy_agreement",
                                data.protocolUrl
                            )
                        }
                        if (data?.protocolType != null && data!!.protocolType == 2) {
                            CacheUtils.put(
                                "user_agreement",
                                data.protocolUrl
                            )
                        }
                        if (data?.protocolType != null && data!!.protocolType == 7) {
                            CacheUtils.put(
                                "sdk_list_agreement",
                                data.protocolUrl
                            )
                        }
                        if (data?.protocolType != null && data!!.protocolType == 8) {
                            CacheUtils.put(
                                "detailed_list_agreement",
                                data.protocolUrl
                            )
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    @SuppressLint("CheckResult")
    fun startSplash() {
        // Delegates to playSplashAnimation, which also starts the token request.
        playSplashAnimation()
    }

    fun fetchToken() {
        val token: String
        val params: MutableMap<String, Any> =
            LinkedHashMap()
        params["appSource"] = "xrtq"

        // 生成imei
        val imei = DeviceUtils.getUniqueDeviceId()
        params["reqimei"] = imei

        // A token is sent only when a non-empty one is cached, so a first run sends just appSource
        // and reqimei.
        val saveToken = CacheUtils.getString("login_token")
        if (!saveToken.isNullOrEmpty()) {
            token = CacheUtils.getString("login_token")
            params["token"] = token
        }
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val response =
                    ApiClient(1).getApi().getToken(params, DeviceUtils.getUniqueDeviceId())
                // A successful response overwrites the cached token, while a failure keeps the old
                // one.
                if (response.code == 200 && response!!.data != null) {
                    CacheUtils.put(
                        "login_token",
                        response.data!!.token
                    )
                }
            } catch (e: Exception) {
            }
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The fetch runs asynchronously and returns at once, so checkAgreement does not wait for
        // the URLs to be cached.
        loadAgreementList()
        checkAgreement()
    }

    private val viewCache: MutableMap<Int, View> = LinkedHashMap()
    /**
     * Looks each id up once with findViewById and reuses the stored view after that, and a null
     * result is not stored, so it is searched again on the next call.
     */
    fun findCachedView(resId: Int): View? {
        var view = viewCache[resId]
        if (view == null) {
            view = findViewById<View>(resId)
            if (view != null) {
                viewCache[resId] = view
            }
        }
        return view
    }

}
