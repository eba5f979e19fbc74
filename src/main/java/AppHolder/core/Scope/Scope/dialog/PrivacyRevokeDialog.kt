/*
 * Confirmation dialog for revoking consent to the privacy policy and user agreement. initView
 * builds its explanation with the app name inserted three times; confirm calls the registered
 * listener, then closes, while cancel only closes.
 */
package AppHolder.core.Scope.Scope.dialog

import android.animation.AnimatorSet
import android.app.Activity
import android.widget.FrameLayout
import android.widget.TextView
import com.th.weather.risingsun.R
import com.th.weather.risingsun.util.SpanUtils
import AppHolder.core.Scope.Scope.ext.addLayout
import AppHolder.base.core.common.ext.setOnClick

class PrivacyRevokeDialog(val activity: Activity) : BaseDialog(activity) {

    /**
     * Only setOnClickListen can change this from outside.
     */
    var onClickListener: OnClickListener? = null
        private set

    fun setOnClickListen(onClickListen: OnClickListener) {
        onClickListener = onClickListen
    }

    override val layoutId: Int
        get() = R.layout.dialog_privacy_revoke

    override val dimAmount: Float
        get() = 0.8f

    override fun getEnterAnim(): AnimatorSet? {
        return null
    }

    override fun getExitAnim(): AnimatorSet? {
        return null
    }

    override fun initView() {
        addLayout(
            activity, findViewById<FrameLayout>(R.id.fl_container), 1
        )
        findViewById<TextView>(R.id.tv_sure).setOnClick {
            // The callback runs before dismiss, so the dialog is still showing when it fires; with
            // no listener, confirm just closes.
            onClickListener?.onClick()
            dismiss()
        }

        findViewById<TextView>(R.id.tv_cancel).setOnClick {
            dismiss()
        }
        // Pieces are appended in order, and create() must come last to apply the joined text to
        // tv_content.
        val build =
            SpanUtils.with(findViewById(R.id.tv_content))
        build.append("撤销同意隐私政策及用户协议后，将清空当前所有信息并退出应用。如果您撤回对")
        build.append(context.getString(R.string.app_name))
        build.append("隐私政策的同意，我们将会停止收集您的个人信息，并按照法律规定删除应用所收集的个人信息，但其他法律法规对于个人信息保存期限有明确规定的除外。因为")
        build.append(context.getString(R.string.app_name))
        build.append("服务的提供依赖于必要的个人信息收集，如您撤销同意，则视为您不同意我们继续向您提供")
        build.append(context.getString(R.string.app_name))
        build.append("的服务。确定撤销?")
        build.create()
    }

    interface OnClickListener {
        fun onClick()
    }
}
