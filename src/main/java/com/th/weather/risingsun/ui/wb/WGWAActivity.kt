/*
 * Shows an agreement page in a portrait WebView screen, picking its address from a cache keyed by
 * agreement name or fetching the agreement list first. onCreate shows a loading dialog, initData
 * reads the url key and type from the extras, and setView configures the WebView before choosing
 * between cache and fetch. A fetch stores each agreement's address under its key, then
 * loadAgreementOrError loads that address or an error page. The dialog closes when any page
 * finishes loading or the screen is destroyed.
 */
package com.th.weather.risingsun.ui.wb

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import common.lib.core.base.util.LoadingDialog
import com.th.weather.risingsun.api.ApiClient
import com.th.weather.risingsun.util.StatusBarUtil
import com.gyf.immersionbar.ImmersionBar
import com.th.weather.risingsun.R
import com.th.weather.risingsun.bean.ZNAgreementConfig
import com.th.weather.risingsun.util.CacheUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class WGWAActivity : AppCompatActivity() {
  
  /**
   * Holds a cache key that is matched against the four agreement constants, not an address that is
   * loaded directly; it stays empty without extras.
   */
  private var url = ""
  /**
   * With 0 the list is always fetched again, and any other value tries the cache first; a launch
   * without extras keeps 0, fetches, and then shows the error page because the empty key matches
   * no constant.
   */
  private var type = 0
  /**
   * Kept so onDestroy can cancel a request that is still running.
   */
  private var agreementJob: Job? = null
  
  /**
   * The header text comes from the loaded page's own title.
   */
  private val titleChromeClient = object : WebChromeClient() {
    override fun onReceivedTitle(view: WebView?, title: String?) {
      super.onReceivedTitle(view, title)
      findViewById<TextView>(R.id.tv_title).text = title
    }
  }
  
  /**
   * Closes the dialog shown in onCreate once any page finishes loading, the error page included.
   */
  private val webViewClient = object : WebViewClient() {
    override fun onPageFinished(view: WebView?, url: String?) {
      LoadingDialog.getInstance().dismiss(this@WGWAActivity)
    }
  }
  
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(getLayoutId())
    try {
      // Any exception from the orientation request is ignored, and setup continues.
      requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    } catch (e: Exception) {
    }
    LoadingDialog.getInstance().show(this)
    initImmersionBar()
    initData()
  }
  
  fun getLayoutId(): Int {
    return R.layout.activity_wg_wa
  }
  
  fun initData() {
    val extras = intent.extras
    if (extras != null) {
      initView(extras)
    }
    setView()
  }
  
  override fun onDestroy() {
    super.onDestroy()
    // Cancelling first stops a pending fetch from loading into a WebView that is about to be
    // destroyed.
    agreementJob?.cancel()
    try {
      LoadingDialog.getInstance().dismiss(this)
      findViewById<WebView>(R.id.webView).removeAllViews()
      findViewById<WebView>(R.id.webView).destroy()
    } catch (e: Exception) {
    }
  }
  
  override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
    // The back key closes the screen instead of stepping back through WebView history.
    if (keyCode == KeyEvent.KEYCODE_BACK) finish()
    return super.onKeyDown(keyCode, event)
  }
  
  override fun onResume() {
    super.onResume()
    findViewById<WebView>(R.id.webView).resumeTimers()
    findViewById<WebView>(R.id.webView).onResume()
  }
  
  fun initView(extras: Bundle) {
    url = extras.getString("url", "")
    extras.getString("title", "")
    type = extras.getInt("type", 0)
  }
  
  fun setView() {
    StatusBarUtil.setStatusBarPadding(this, findViewById<RelativeLayout>(R.id.rl_top))
    StatusBarUtil.setTransparentStatusBar(this, true)
    // Runs before any load below, so both clients are attached before the first page can finish.
    configureWebView()
    if (type == 0) {
      fetchAgreementList()
    } else {
      when (url) {
        // Any other key with a nonzero type loads nothing here.
        USER_AGREEMENT, DETAILED_LIST_AGREEMENT, PRIVACY_AGREEMENT, SDK_LIST_AGREEMENT -> {
          val agreementUrl: String? = CacheUtils.getString(url)
          if (agreementUrl.isNullOrEmpty()) {
            // 缓存为空时先拉取协议列表再展示
            fetchAgreementList()
          } else {
            findViewById<WebView?>(R.id.webView)?.loadUrl(agreementUrl)
          }
        }
      }
    }
    bindBackButton()
  }
  
  fun initImmersionBar() {
    ImmersionBar.with(this)
      .statusBarDarkFont(true)
      .navigationBarColor(R.color.white)
      .init()
  }

  private fun configureWebView() {
    // The !! throws here when the layout has no R.id.webView.
    val webSettings: WebSettings = findViewById<WebView?>(R.id.webView)!!.settings
    webSettings.javaScriptEnabled = true
    findViewById<WebView?>(R.id.webView)!!.webViewClient = webViewClient
    findViewById<WebView?>(R.id.webView)!!.webChromeClient = titleChromeClient
    // Agreement pages are always taken from the network, not from the WebView cache.
    webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
    webSettings.setSupportZoom(true)
    webSettings.useWideViewPort = true
    webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
    webSettings.displayZoomControls = true
    webSettings.defaultFontSize = 12
  }

  private fun bindBackButton() {
    findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
  }

  private fun fetchAgreementList() {
    // Runs on the main thread, so the view lookups after the await touch the UI directly. The job
    // is cancelled when the screen is destroyed.
    agreementJob = CoroutineScope(Dispatchers.Main).launch {
      try {
        val result = ApiClient(1).getApi().getAgreementList()
        // Only a 200 code with data refreshes the cache; otherwise addresses cached earlier are
        // still used below.
        if (result.code == 200 && result.data != null) {
          // 按 protocolType 缓存各协议地址
          for (agreement in (result.data as List<ZNAgreementConfig?>)) {
            if (agreement?.protocolType == 1) {
              CacheUtils.put(PRIVACY_AGREEMENT, agreement.protocolUrl)
            }
            if (agreement?.protocolType == 2) {
              CacheUtils.put(USER_AGREEMENT, agreement.protocolUrl)
            }
            if (agreement?.protocolType == 7) {
              CacheUtils.put(SDK_LIST_AGREEMENT, agreement.protocolUrl)
            }
            if (agreement?.protocolType == 8) {
              CacheUtils.put(DETAILED_LIST_AGREEMENT, agreement.protocolUrl)
            }
          }
        }
        loadAgreementOrError()
      } catch (e: Exception) {
        // A failed request falls back the same way: cached address if any, else the error page.
        // A cancelled one loads nothing.
        if (isActive) loadAgreementOrError()
      }
    }
  }

  /**
   * Loads the address cached for the current key, or the error page when the key is unknown or its
   * cached value is null or empty. For example, PRIVACY_AGREEMENT with nothing cached loads the
   * error page.
   */
  private fun loadAgreementOrError() {
    when (url) {
      USER_AGREEMENT, DETAILED_LIST_AGREEMENT, PRIVACY_AGREEMENT, SDK_LIST_AGREEMENT -> {
        val agreementUrl: String? = CacheUtils.getString(url)
        if (agreementUrl.isNullOrEmpty()) {
          findViewById<WebView?>(R.id.webView)?.loadUrl("https://error/")
        } else {
          findViewById<WebView?>(R.id.webView)?.loadUrl(agreementUrl)
        }
        // Without this return, the error page below would replace the agreement that was just
        // loaded.
        return
      }
    }
    findViewById<WebView?>(R.id.webView)?.loadUrl("https://error/")
  }

  companion object {
    /** Opens the web screen on an agreement key (type 1: the cached address, fetched if missing). */
    fun start(context: Context, url: String, title: String, type: Int = 1) {
      context.startActivity(Intent(context, WGWAActivity::class.java)
        .putExtra("url", url).putExtra("title", title).putExtra("type", type))
    }

    /** A plain web address goes to the system's browser. */
    fun openUrl(context: Context, url: String, title: String) {
      context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    // 协议类型的缓存 key
    const val USER_AGREEMENT = "user_agreement"
    const val DETAILED_LIST_AGREEMENT = "detailed_list_agreement"
    const val PRIVACY_AGREEMENT = "privacy_agreement"
    const val SDK_LIST_AGREEMENT = "sdk_list_agreement"
  }

}
