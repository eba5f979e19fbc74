package AppHolder.base.core.common.dialog

import android.app.Activity
import android.app.AlertDialog

/**
 * Asks the user to grant all-files access on the system's settings page (Android 11+); the
 * confirm button runs the listener set with setOnAllFilesAccess.
 */
class SettingsPermissionDialog(activity: Activity, requestCode: Int) : AlertDialog(activity) {

    private var listener: OnConfirmListener? = null

    init {
        setTitle("存储权限使用说明")
        setMessage("需要开启“所有文件访问权限”，请在设置页面授权后返回")
        setButton(BUTTON_NEGATIVE, "取消") { _, _ -> dismiss() }
        setButton(BUTTON_POSITIVE, "去设置") { _, _ -> listener?.onConfirm() }
    }

    fun setOnAllFilesAccess(listener: OnConfirmListener) {
        this.listener = listener
    }

    interface OnConfirmListener {
        fun onConfirm()
    }
}
