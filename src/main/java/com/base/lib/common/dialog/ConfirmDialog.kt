package com.base.lib.common.dialog

import android.app.Activity
import android.app.Dialog
import android.widget.TextView
import com.th.weather.risingsun.R

/**
 * Account removal confirmation: type 0 asks whether to remove the account, type 1 is the final
 * confirmation. Confirm runs the listener, then closes; cancel only closes.
 */
class ConfirmDialog(activity: Activity, type: Int) : Dialog(activity, R.style.CustomDialog) {

    private var onConfirmListener: OnConfirmListener? = null

    init {
        setContentView(R.layout.dialog_privacy_revoke)
        findViewById<TextView>(R.id.tv_content).text = if (type == 0) {
            "注销账号\n\n注销后，您在本应用中的所有信息（包括已添加的城市）将被清空且无法恢复。确定要注销账号吗？"
        } else {
            "再次确认\n\n注销操作不可撤销，确认后将清空所有信息并退出应用。是否确认注销？"
        }
        findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            onConfirmListener?.onConfirm()
            dismiss()
        }
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { dismiss() }
    }

    fun setOnConfirmListener(listener: OnConfirmListener) {
        onConfirmListener = listener
    }

    interface OnConfirmListener {
        fun onConfirm()
    }
}
