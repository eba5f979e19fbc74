/*
 * Shows a settings screen whose rows open agreement pages in a web activity, the about and
 * feedback screens, an update check, and two flows that end the session. initView wires every row.
 * The update row launches a main-thread coroutine that reads a remote configuration and then shows
 * either an UpdateDialog or a toast. The revoke row and the two-step delete row both end by
 * posting the shared logoutRunnable on the main-thread handler with a 3000 ms delay. That runnable
 * wipes the cached login state and exits the app, and onDestroy clears the handler, so leaving the
 * screen inside that window stops the pending exit.
 */
package com.th.weather.risingsun.ui.mine

import android.content.Intent
import android.graphics.Paint
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Toast
import androidx.annotation.RequiresApi
import com.base.lib.common.config.RecommendSetting
import com.base.lib.common.dialog.ConfirmDialog
import AppHolder.core.Scope.Scope.dialog.PrivacyRevokeDialog as LogoutDialog
import com.base.lib.common.dialog.UpdateDialog
import com.th.weather.risingsun.util.LoginManager
import AppHolder.base.core.common.ext.setOnClick
import com.th.weather.risingsun.api.ApiClient
import com.th.weather.risingsun.ui.wb.WGWAActivity as WebViewActivity
import com.th.weather.risingsun.util.AppUtils
import com.th.weather.risingsun.util.AppManager
import com.th.weather.risingsun.util.CacheUtils
import com.th.weather.risingsun.util.ChannelUtils
import com.th.weather.risingsun.util.ClickUtils
import com.base.lib.common.util.PermissionState
import com.th.weather.risingsun.util.ToastUtils
import AppHolder.core.common.Scope.utils.VersionUtils
import com.google.gson.Gson
import com.th.weather.risingsun.R
import com.th.weather.risingsun.bean.ZNUpdateInfoBean
import com.th.weather.risingsun.bean.ZNUpdateRequest
import com.th.weather.risingsun.ui.base.WGBaseFragment
import kotlinx.android.synthetic.main.fragment_mine4.*
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.jetbrains.anko.startActivity

class MineFragment : WGBaseFragment() {
    /**
     * The confirm and logout dialogs are created on first tap and reused, while a new update
     * dialog is built for each newer version found.
     */
    private var updateDialog: UpdateDialog? = null
    private var deleteDialog: ConfirmDialog? = null
    /**
     * Holds the most recently launched update check so that onDestroy can cancel it.
     */
    private var updateJob: Job? = null
    private var logoutDialog: LogoutDialog? = null
    private var cancelAccountDialog: ConfirmDialog? = null

    /**
     * Bound to the main looper so the delayed exit runs on the UI thread; both exit flows post to
     * it.
     */
    private val handler = Handler(Looper.getMainLooper())

    // Clears the stored login state and exits the app.
    private val logoutRunnable = Runnable {
        // If both confirmations posted an exit, this drops the later one before the state is
        // reset.
        handler.removeCallbacksAndMessages(null)
        // The permission and city entries are reset along with the login token, flags and phone,
        // and LoginManager is cleared as well as the cached is_login flag.
        CacheUtils.put("permission", 0L)
        CacheUtils.put("city_manager", "")
        LoginManager.setLoggedIn(false)
        CacheUtils.put("login_token", "")
        CacheUtils.put("is_login", false)
        CacheUtils.put("login_phone", "")
        // Called only after every key above has been written.
        AppManager.getInstance().exitApp()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_mine4
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun initData() {
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any exception from the base class handling is caught and dropped, so it does not
        // propagate from this callback.
        try {
            super.onActivityResult(requestCode, resultCode, data)
        } catch (e: Exception) {
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing callbacks here cancels an exit still waiting out its 3000 ms delay, and
        // cancelling the job stops an update check still in flight.
        handler.removeCallbacksAndMessages(null)
        updateJob?.cancel()
    }

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onResume() {
        super.onResume()
    }

    override fun initView() {
        // Both flags are written as true each time the view is set up.
        CacheUtils.put("isFirst", true)
        CacheUtils.put("isFirst1", true)
        PermissionState.initData()
        // The delete row is hidden only for the channel "vivosdd" and shown for every other
        // channel.
        if (ChannelUtils.getChannel(requireContext()) == "vivosdd"){
            rl_delete.visibility = View.GONE
        }else{
            rl_delete.visibility = View.VISIBLE
        }
        // The checkbox starts from the RecommendSetting flag, and each tap writes the new state back
        // to it.
        iv_check.isSelected = RecommendSetting.getInstance().isChecked
        iv_check.setOnClick {
            iv_check.isSelected = !iv_check.isSelected
            RecommendSetting.getInstance().isChecked = iv_check.isSelected
        }
        ClickUtils.setOnClick(rl_ys, object : ClickUtils.OnClickListener {
            override fun onClick() {
                // Each agreement row passes a page key and a title to the web activity, and the
                // user, SDK and detailed-list rows below follow the same pattern.
                WebViewActivity.start(requireActivity(), "privacy_agreement", "隐私协议")
            }
        })
        ClickUtils.setOnClick(rl_about, object : ClickUtils.OnClickListener {
            override fun onClick() {
                requireActivity().startActivity<WGAboutUsActivity>()
            }
        })
        ClickUtils.setOnClick(rl_feedback, object : ClickUtils.OnClickListener {
            override fun onClick() {
                requireActivity().startActivity<WGFeedbackActivity>()
            }
        })
        ClickUtils.setOnClick(rl_update, object : ClickUtils.OnClickListener {
            override fun onClick() {
                // The app source and config key are fixed, and the runtime channel is the only
                // value that varies.
                val request = ZNUpdateRequest()
                request.appSource = "xrtq"
                request.channelName = ChannelUtils.getChannel(requireContext())
                request.configKey = "version_message_info"
                // Runs on the main dispatcher so toasts and the dialog are shown from the UI
                // thread.
                updateJob = CoroutineScope(Dispatchers.Main).launch {
                    try {
                        val api = ApiClient(1).getApi()
                        val result = api.checkUpdate(request)
                        // A null result, a code other than 200, a missing or empty configValue or a
                        // status other than 1 ends with the "latest version" toast; a failed check
                        // shows the service error, and a cancelled one nothing.
                        if (result?.code == 200) {
                            val updateBean = result.data
                            if (null != updateBean && !updateBean.configValue.isNullOrEmpty()) {
                                // configValue is itself a JSON string; malformed JSON throws into
                                // the catch, which shows the service error toast.
                                val updateInfo = Gson().fromJson(updateBean.configValue, ZNUpdateInfoBean::class.java)
                                // For example, a 200 response whose data has status 0 and a
                                // non-empty configValue is still parsed, then shows the
                                // latest-version toast and returns.
                                if (updateBean.status == 1) {
                                    // If parsing yields null, this block is skipped and the return
                                    // below ends the check without any toast; a null versionId
                                    // also ends it silently.
                                    updateInfo?.let {
                                        updateInfo.versionId ?: return@launch
                                        // The installed version name goes first and the remote
                                        // versionId second; a true result builds the dialog, a
                                        // false one shows the latest-version toast.
                                        if (VersionUtils.isNewerVersion(AppUtils.getVersionName(), updateInfo.versionId!!)) {
                                            // versionBody, downloadUrl and mustUpdate are asserted
                                            // non-null, so a null one throws and the catch shows
                                            // the service error toast.
                                            updateDialog = UpdateDialog(
                                                requireActivity(),
                                                updateInfo.versionId!!,
                                                updateInfo.versionBody!!,
                                                updateInfo.downloadUrl!!,
                                                updateInfo.mustUpdate!!
                                            )
                                            updateDialog!!.show()
                                        } else {
                                            ToastUtils.show("您已是最新版本")
                                        }
                                    }
                                    return@launch
                                } else {
                                    ToastUtils.show("您已是最新版本")
                                }
                                return@launch
                            }
                        }
                        ToastUtils.show("您已是最新版本")
                    } catch (e: Exception) {
                        if (e !is CancellationException) ToastUtils.show("服务异常，请稍后重试")
                    }
                }
            }
        })
        ClickUtils.setOnClick(rl_user, object : ClickUtils.OnClickListener {
            override fun onClick() {
                WebViewActivity.start(requireContext(), "user_agreement", "用户协议")
            }
        }, 1L)
        ClickUtils.setOnClick(rl_sdk, object : ClickUtils.OnClickListener {
            override fun onClick() {
                WebViewActivity.start(requireContext(), "sdk_list_agreement", "第三方SDK列表")
            }
        })
        ClickUtils.setOnClick(rl_detailed, object : ClickUtils.OnClickListener {
            override fun onClick() {
                WebViewActivity.start(requireContext(), "detailed_list_agreement", "收集个人信息明示清单")
            }
        })
        ClickUtils.setOnClick(rl_delete, object : ClickUtils.OnClickListener {
            override fun onClick() {
                // Deleting the account takes two confirmations: confirming this first dialog calls
                // cancelAccount, whose own dialog schedules the exit.
                if (deleteDialog == null) {
                    deleteDialog = ConfirmDialog(requireActivity(), 0)
                }
                // The listener is set again on every tap.
                deleteDialog?.setOnConfirmListener(object : ConfirmDialog.OnConfirmListener {
                    override fun onConfirm() {
                        cancelAccount()
                    }
                })
                deleteDialog?.show()
            }
        })
        ClickUtils.setOnClick(rl_delete_user, object : ClickUtils.OnClickListener {
            override fun onClick() {
                if (logoutDialog == null) {
                    logoutDialog = LogoutDialog(requireActivity())
                }
                logoutDialog!!.setOnClickListen(object : LogoutDialog.OnClickListener {
                    override fun onClick() {
                        Toast.makeText(requireContext(), "已撤销协议，3s后将自动退出应用", Toast.LENGTH_SHORT).show()
                        // This schedules the same 3000 ms delayed exit as account cancellation.
                        handler.postDelayed(logoutRunnable, 3000)
                    }
                })
                logoutDialog!!.show()
            }
        })
        // The underline is added to the paint's other flags.
        tv_beian.paint.flags = tv_beian.paint.flags or Paint.UNDERLINE_TEXT_FLAG
        ClickUtils.setOnClick(tv_beian, object : ClickUtils.OnClickListener {
            override fun onClick() {
                // Unlike the other web rows, this passes a full address to openUrl rather than a
                // page key.
                WebViewActivity.openUrl(requireContext(), "https://beian.miit.gov.cn/#/Integrated/recordQuery", "ICP/IP地址/域名信息备案管理系统")
            }
        })
    }

    /**
     * Reached here only from the first delete dialog's confirm, it shows a second ConfirmDialog,
     * built once with argument 1 and reused.
     */
    fun cancelAccount() {
        if (cancelAccountDialog == null) {
            cancelAccountDialog = ConfirmDialog(requireActivity(), 1)
        }
        cancelAccountDialog?.setOnConfirmListener(object : ConfirmDialog.OnConfirmListener {
            override fun onConfirm() {
                Toast.makeText(requireContext(), "已注销，3s后将自动退出应用", Toast.LENGTH_SHORT).show()
                // The exit waits 3000 ms, and if onDestroy runs within that window it removes the
                // post and the app stays open.
                handler.postDelayed(logoutRunnable, 3000)
            }
        })
        cancelAccountDialog?.show()
    }

}
