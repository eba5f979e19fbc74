/*
 * Collects a feedback message and an 11-character phone number, tags them with a numeric category
 * from a radio group, and hands them to the view model for submission. initView wires every
 * listener. onFeedbackTypeChecked keeps feedbackType in step with the checked button.
 * onCommitClick validates the input, builds a ZNFeedbackBean and calls submitFeedback. The
 * activity then waits for feedbackResult in observeViewModel, which shows the returned message and
 * closes the screen. A second path opens a contact dialog whose copy button puts a fixed string on
 * the clipboard.
 */
package com.th.weather.risingsun.ui.mine

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.th.weather.risingsun.R
import com.th.weather.risingsun.bean.ZNFeedbackBean
import com.th.weather.risingsun.ui.base.WGBaseVMActivity
import com.th.weather.risingsun.vm.FeedbackViewModelYZ

import com.th.weather.risingsun.util.StringUtils
import com.th.weather.risingsun.util.StatusBarUtil
import com.th.weather.risingsun.util.ToastUtils
import com.th.weather.risingsun.util.DeviceUtils
import com.th.weather.risingsun.util.AppUtils

import org.koin.androidx.viewmodel.ext.android.getViewModel

class WGFeedbackActivity : WGBaseVMActivity<FeedbackViewModelYZ>() {

    /**
     * Category code sent with the feedback. It starts at 1, the same value the rb_jy branch sets,
     * so a submission with no radio change is sent as type 1.
     */
    private var feedbackType = 1
    /**
     * Created on the first showContactDialog call and reused after that.
     */
    private var feedbackDialog: Dialog? = null

    override fun getLayoutId(): Int {
        return R.layout.layout_feedback
    }

    override fun initView(savedInstanceState: Bundle?) {
        //设置沉浸式布局
        StatusBarUtil.setStatusBarPadding(this, findViewById<RelativeLayout>(R.id.rl_top))
        StatusBarUtil.setTransparentStatusBar(this)
        // An extra of 11 picks the report title. Any other value, or a missing extra (read as 0),
        // picks the general feedback title.
        if (intent != null) {
            val type = intent.getIntExtra("jubao_type", 0)
            if (type == 11) {
                findViewById<TextView>(R.id.tv_title).text = "投诉举报"
            } else {
                findViewById<TextView>(R.id.tv_title).text = "意见反馈"
            }
        }

        findViewById<TextView>(R.id.tv_title).setTextColor(Color.parseColor("#333436"))

        findViewById<ImageView>(R.id.iv_back).setOnClickListener { onBackClick(it) }
        val editText = findViewById<EditText>(R.id.et_idea)
        // The watcher only shows a toast when the text reaches 200 characters or more. It does not
        // cut the text, so every further edit at or above 200 toasts again.
        editText!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val text = findViewById<EditText>(R.id.et_idea).text
                if (text.length >= 200) {
                    ToastUtils.show("已达到最大输入限制")
                }
            }
            override fun afterTextChanged(s: Editable) {}
        })
        val etPhone = findViewById<EditText>(R.id.et_phone)
        etPhone!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {}
        })
        findViewById<RadioGroup>(R.id.rg_feedback).setOnCheckedChangeListener { group, checkedId ->
            onFeedbackTypeChecked(group, checkedId)
        }
        // This listener replaces the one set on the same view above, so the back icon runs
        // onCloseClick.
        findViewById<ImageView>(R.id.iv_back).setImageResource(R.mipmap.iv_close)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { onCloseClick(it) }
        findViewById<TextView>(R.id.tv_commit).setOnClickListener { onCommitClick(it) }
        findViewById<TextView>(R.id.tv_lxkf).setOnClickListener { onContactServiceClick(it) }
    }

    override fun initData() {

    }

    override fun observeViewModel() {
        // The observer is tied to this activity's lifecycle. Each message the view model posts is
        // shown and then ends the activity.
        mViewModel.feedbackResult.observe(this) { message ->
            showResultAndFinish(message)
        }
    }

    override fun createViewModel(): FeedbackViewModelYZ {
        return getViewModel<FeedbackViewModelYZ>()
    }

    private fun onFeedbackTypeChecked(group: RadioGroup, checkedId: Int) {
        // Each branch sets the code (rb_jy 1, rb_ts 2, rb_gz 3, rb_qt 99) and colours only the
        // checked button blue. An id not listed leaves both the code and the colours unchanged.
        when (checkedId) {
            R.id.rb_jy -> {
                feedbackType = 1
                findViewById<RadioButton>(R.id.rb_jy).setTextColor(resources.getColor(R.color.normal_text_blue))
                findViewById<RadioButton>(R.id.rb_ts).setTextColor(resources.getColor(R.color.uncheck_text))
                findViewById<RadioButton>(R.id.rb_gz).setTextColor(resources.getColor(R.color.uncheck_text))
                findViewById<RadioButton>(R.id.rb_qt).setTextColor(resources.getColor(R.color.uncheck_text))
            }
            R.id.rb_ts -> {
                feedbackType = 2
                findViewById<RadioButton>(R.id.rb_ts).setTextColor(resources.getColor(R.color.normal_text_blue))
                findViewById<RadioButton>(R.id.rb_jy).setTextColor(resources.getColor(R.color.uncheck_text))
                findViewById<RadioButton>(R.id.rb_gz).setTextColor(resources.getColor(R.color.uncheck_text))
                findViewById<RadioButton>(R.id.rb_qt).setTextColor(resources.getColor(R.color.uncheck_text))
            }
            R.id.rb_gz -> {
                feedbackType = 3
                findViewById<RadioButton>(R.id.rb_gz).setTextColor(resources.getColor(R.color.normal_text_blue))
                findViewById<RadioButton>(R.id.rb_jy).setTextColor(resources.getColor(R.color.uncheck_text))
                findViewById<RadioButton>(R.id.rb_ts).setTextColor(resources.getColor(R.color.uncheck_text))
                findViewById<RadioButton>(R.id.rb_qt).setTextColor(resources.getColor(R.color.uncheck_text))
            }
            R.id.rb_qt -> {
                feedbackType = 99
                findViewById<RadioButton>(R.id.rb_qt).setTextColor(resources.getColor(R.color.normal_text_blue))
                findViewById<RadioButton>(R.id.rb_jy).setTextColor(resources.getColor(R.color.uncheck_text))
                findViewById<RadioButton>(R.id.rb_ts).setTextColor(resources.getColor(R.color.uncheck_text))
                findViewById<RadioButton>(R.id.rb_gz).setTextColor(resources.getColor(R.color.uncheck_text))
            }
        }
    }

    private fun onBackClick(view: View) {
        finish()
    }

    private fun onCommitClick(view: View) {
        val phoneText = findViewById<EditText>(R.id.et_phone).text.toString()
        // The length is checked on the raw text. For example, a 10-digit entry shows a toast and
        // returns before anything is built or sent.
        if (phoneText.length != 11) {
            ToastUtils.show("请输入正确的手机号码")
            return
        }
        // The content must be non-blank after trimming characters at or below a space. The phone
        // length test is repeated here, so either failure shows the combined empty-input message.
        if (StringUtils.isBlank(findViewById<EditText>(R.id.et_idea).text.toString().trim { it <= ' ' })
            || StringUtils.isBlank(findViewById<EditText>(R.id.et_phone).text.toString().trim { it <= ' ' })
            || (findViewById<EditText>(R.id.et_phone).text.toString().length != 11)) {
            ToastUtils.show("反馈内容或者联系人不能为空")
            return
        }
        // Content and contact are stored trimmed. feedbackType is qualified with the activity so
        // it reads the field above and not the bean's own property.
        val feedbackVMBean = ZNFeedbackBean().apply {
            appSource = "xrtq"
            appVersion = AppUtils.getVersionName()
            deviceId = DeviceUtils.getUniqueDeviceId()
            content = findViewById<EditText>(R.id.et_idea).text.toString().trim { it <= ' ' }
            contactInformation = findViewById<EditText>(R.id.et_phone).text.toString().trim { it <= ' ' }
            feedbackType = this@WGFeedbackActivity.feedbackType
        }
        // The result comes back asynchronously through feedbackResult, not from this call.
        mViewModel.submitFeedback(feedbackVMBean)
    }

    fun showContactDialog() {
        if (feedbackDialog == null) {
            feedbackDialog = Dialog(this, R.style.CustomDialog)
        }
        // The content view and both listeners are set again on each call, even when the dialog
        // already exists.
        feedbackDialog!!.setContentView(R.layout.layout_contant_kefu)
        feedbackDialog!!.findViewById<View>(R.id.tv_cancel).setOnClickListener { onDialogCancelClick(it) }
        feedbackDialog!!.findViewById<View>(R.id.tv_copy).setOnClickListener { onCopyQqClick(it) }
        feedbackDialog!!.setCanceledOnTouchOutside(true)
        feedbackDialog!!.show()
    }

    private fun onContactServiceClick(view: View) {
        showContactDialog()
    }

    private fun onDialogCancelClick(view: View) {
        // Reached only from a button inside the dialog, so feedbackDialog has been created by the
        // time this runs.
        feedbackDialog!!.dismiss()
    }

    private fun onCopyQqClick(view: View) {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The clip text is a fixed literal. Changing what users copy means editing this string.
        val clip = ClipData.newPlainText("Label", "123456789")
        clipboard.setPrimaryClip(clip)
        Toast.makeText(application, "复制成功", Toast.LENGTH_SHORT).show()
    }

    private fun onCloseClick(view: View) {
        finish()
    }

    /**
     * Finishing here means any result message, whatever it says, closes the screen.
     */
    private fun showResultAndFinish(message: String) {
        ToastUtils.show(message)
        finish()
    }
}
