/*
 * Shows a full-width, untitled dialog that asks the user to accept the privacy and user
 * agreements. show() builds it for an activity, attaches the callback and sets the owner activity.
 * onCreate then lays out styled text whose two clickable spans open the policy pages through
 * PolicyLinks. Cancel only notifies the callback, agree notifies it and then dismisses, and Back
 * dismisses and finishes the owner. The callback must be set before any button is tapped, because
 * both handlers assert it is non-null.
 */
package app.ui.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.th.weather.risingsun.R
import com.th.weather.risingsun.util.SpanUtils
import com.umeng.analytics.MobclickAgent
import com.th.weather.risingsun.ui.wb.WGWAActivity
import com.th.weather.risingsun.util.CacheUtils

class AgreementDialog internal constructor(context: Context) : Dialog(context) {
    /**
     * Set by show(); a dialog with no listener crashes when either button is tapped.
     */
    var listener: DialogCallback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_agreement_layout)
        setCanceledOnTouchOutside(false)
        // The transparent background hides the default dialog frame so only the layout is drawn;
        // setLayout stretches the width to the screen and fits the height to the content.
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        setupText()
    }

    /**
     * This does not dismiss the dialog; the listener decides what happens next.
     */
    fun onCancelClick(view: View) {
        listener!!.onCancel()
    }

    /**
     * The listener is notified before the dialog is dismissed, while it is still showing.
     */
    fun onAgreeClick(view: View) {
        listener!!.onAgree()
        dismiss()
    }

    object PolicyLinks {

        /**
         * Each link logs its own analytics event, records in the cache that a policy link was
         * clicked, and opens the page with a key, a title and the value 1.
         */
        fun openPrivacy(context: Context): Unit {
            MobclickAgent.onEvent(context, "ysxy")
            CacheUtils.put("agreementDialogIsClick", true)
            WGWAActivity.start(context, "privacy_agreement", "隐私协议", 1)
        }

        fun openUser(context: Context): Unit {
            MobclickAgent.onEvent(context, "yhxy")
            CacheUtils.put("agreementDialogIsClick", true)
            WGWAActivity.start(context, "user_agreement", "用户协议", 1)
        }
    }

    // Back closes the dialog and the owning activity; every key is consumed so the dialog cannot
    // be dismissed otherwise
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                dismiss()
                ownerActivity?.finish()
            }
        }
        return true
    }

    private fun setupText() {
        findViewById<TextView>(R.id.tv_title).text = "欢迎使用" + context.getString(R.string.app_name)

        val textView = findViewById<TextView>(R.id.tv_agreement)
        // A transparent highlight hides the colored flash when a link span is tapped.
        textView.highlightColor = Color.TRANSPARENT

        // The color and click calls placed after each title's append style that title, so the two
        // policy names become separate links.
        val utils = SpanUtils.with(findViewById<TextView>(R.id.tv_agreement))
        utils.append("根据《常见类型移动互联网应用程序必要个人信息范围规定》，" +
                context.getString(R.string.app_name) + "为实用工具类APP，基本功能服务为" +
                "“基本天气查询、15日天气预报、空气质量、生活指数、气象预警”" +
                "。")
        utils.append("\n\n在您使用我们产品前，请仔细阅读")
        utils.append("《隐私政策》")
        utils.setForegroundColor(Color.parseColor("#48C9E6"))
        utils.setClickSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                PolicyLinks.openPrivacy(this@AgreementDialog.context)
            }

            // The paint is adjusted after the default link styling, so the link keeps this color
            // and stays underlined.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.parseColor("#48C9E6")
                ds.isUnderlineText = true
            }
        })
        utils.append("和")
        utils.append("《用户服务协议》")
        utils.setForegroundColor(Color.parseColor("#48C9E6"))
        utils.setClickSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                PolicyLinks.openUser(this@AgreementDialog.context)
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.color = Color.parseColor("#48C9E6")
                ds.isUnderlineText = true
            }
        })
        utils.append("全部条款。您同意隐私政策仅代表您已了解应用提供的功能。无须个人信息，即可使用基本功能服务。")
        // create() finalizes the assembled spans on the TextView passed to with().
        utils.create()

        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            onCancelClick(it)
        }
        // The agree control is a Lottie animation view that is used as a button.
        findViewById<LottieAnimationView>(R.id.tv_agree).setOnClickListener {
            onAgreeClick(it)
        }
    }

    interface DialogCallback {
        fun onCancel()
        fun onAgree()
    }

    companion object {
        /**
         * A null activity shows nothing; the owner activity is recorded so that Back can finish
         * it.
         */
        fun show(activity: Activity?, listener: DialogCallback?) {
            val dialog = if (activity == null) null else AgreementDialog(activity)

            if (dialog != null) {
                dialog.listener = listener
                dialog.ownerActivity = activity
                dialog.show()
            }
        }
    }
}
