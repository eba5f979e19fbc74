package app.common.lib.core.dialog

import android.app.Activity
import androidx.appcompat.app.AlertDialog

/** The wardrobe's confirm dialogs: the block runs when the user confirms. */
object DialogUtils {

    fun showDialog(activity: Activity, block: () -> Unit) =
        confirm(activity, "确定放弃本次添加吗？", block)

    fun showSaveDialog(activity: Activity, block: () -> Unit) =
        confirm(activity, "确定保存到所选分类吗？", block)

    private fun confirm(activity: Activity, message: String, block: () -> Unit) {
        AlertDialog.Builder(activity)
            .setMessage(message)
            .setNegativeButton("取消", null)
            .setPositiveButton("确定") { _, _ -> block() }
            .show()
    }
}
