package AppHolder.base.core.common.dialog

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.provider.Settings

/**
 * Shown after a permission was denied: tells what the permission of the request type (the types
 * of PermissionDialog: 1 camera, 2 and 4 storage, 3 location) is for and offers the app's settings page.
 */
class RationaleDialog(activity: Activity, type: Int) : AlertDialog(activity) {

    init {
        val name = when (type) {
            1 -> "相机"
            3 -> "位置"
            else -> "存储"
        }
        setTitle("${name}权限未开启")
        setMessage("您拒绝了${name}权限，相关功能暂时无法使用，可前往设置页面开启权限")
        setButton(BUTTON_NEGATIVE, "取消") { _, _ -> dismiss() }
        setButton(BUTTON_POSITIVE, "去设置") { _, _ ->
            activity.startActivity(
                Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
            )
        }
    }
}
