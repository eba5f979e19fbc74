package com.base.lib.common.dialog

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.widget.TextView
import com.th.weather.risingsun.R
import com.th.weather.risingsun.ui.wb.WGWAActivity

/**
 * Shows a newer version and its notes; "立即更新" opens the download address in the system's
 * browser. A forced update has no close and can't be cancelled.
 */
class UpdateDialog(
    activity: Activity,
    versionId: String,
    versionBody: String,
    downloadUrl: String,
    mustUpdate: Boolean
) : Dialog(activity, R.style.CustomDialog) {

    init {
        setContentView(R.layout.dialog_update)
        setCancelable(!mustUpdate)
        findViewById<TextView>(R.id.tv_title).text = "发现新版本 V$versionId"
        findViewById<TextView>(R.id.tv_content).text = versionBody
        findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            WGWAActivity.openUrl(activity, downloadUrl, "")
            if (!mustUpdate) dismiss()
        }
        val close = findViewById<TextView>(R.id.tv_cancel)
        close.visibility = if (mustUpdate) View.GONE else View.VISIBLE
        close.setOnClickListener { dismiss() }
    }
}
