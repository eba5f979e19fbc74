package app.common.lib.core.dialog

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.th.weather.risingsun.ad.AdLoader

/** The wardrobe's dialogs: showDialog shows an ad, then runs the block; showSaveDialog runs it when the user confirms. */
object DialogUtils {

    fun showDialog(activity: Activity, block: () -> Unit) = AdLoader.run(activity, block)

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
