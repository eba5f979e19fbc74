/*
 * Permission checks and requests, plus small view, color and random-number helpers. The main path
 * is requestPermissions: if every permission is already granted it runs the callback at once.
 * Otherwise it shows a PermissionDialog and asks for the permissions through PermissionRequester.
 * The result goes to handlePermissionResult, which either closes that dialog and runs the
 * callback, or opens a RationaleDialog whose dismissal also closes the first dialog. Request code
 * 2 on Android 11 and later takes its own all-files-access route through the system settings
 * screen instead.
 */
package AppHolder.base.core.common.ext

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import com.th.weather.risingsun.app.ZNApplication
import AppHolder.core.Scope.Scope.dialog.PermissionDialog
import AppHolder.base.core.common.dialog.RationaleDialog
import AppHolder.base.core.common.dialog.SettingsPermissionDialog
import AppHolder.permissions.request.PermissionRequester
import AppHolder.permissions.request.PermissionResult
import com.th.weather.risingsun.util.ToastUtils
import java.util.Random

/**
 * Request code for the all-files-access settings screen; requestCode() returns it so an activity
 * can match the result in onActivityResult.
 */
private const val REQUEST_CODE = 1111
private val storagePermissions = arrayOf(
    Manifest.permission.WRITE_EXTERNAL_STORAGE,
    Manifest.permission.READ_EXTERNAL_STORAGE
)
private val cameraPermissions = arrayOf(Manifest.permission.CAMERA)
private val locationPermissions = arrayOf(
    Manifest.permission.ACCESS_COARSE_LOCATION,
    Manifest.permission.ACCESS_FINE_LOCATION,
    Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS
)

fun isPermissionGranted(permission: String): Boolean {
    // Before Android 6.0 permissions are granted at install time, so this returns true for any
    // permission there.
    return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ContextCompat.checkSelfPermission(ZNApplication.getContext(), permission) == PackageManager.PERMISSION_GRANTED
}

/**
 * Returns a value from this to max inclusive: 3.randomInt(5) calls nextInt(3), giving 0..2, plus
 * 3, so 3..5. If max is below this, the bound is zero or negative and nextInt throws.
 */
fun Int.randomInt(max: Int) = Random().nextInt(max - this + 1) + this

fun hideSoftInputIn(activity: Activity, viewGroup: ViewGroup, offset: Int = 0): Unit {
    // 暂无实现
}

/**
 * On Android 11 and later, missing all-files access only shows a toast and the block does not run;
 * on older versions the block always runs.
 */
fun requestStorageAccess(block: (() -> Unit)?) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
        ToastUtils.show("无法使用文件权限")
    } else {
        block?.invoke()
    }
}

fun runOnActivity(activity: Activity, block: (() -> Unit)?) {
    block?.invoke()
}

fun requestPermissions(activity: FragmentActivity, permissions: Array<out String>, requestCode: Int, block: (() -> Unit)?) {
    // For request code 2 on Android 11 and later, the permissions array is ignored and only
    // all-files access is checked; the early return keeps this case out of the runtime request
    // below.
    if (requestCode == 2 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
            // 安卓11及以上弹窗提示用户到设置页面开启管理所有文件权限，必须要跳到设置页面授权
            SettingsPermissionDialog(activity, requestCode).apply {
                setOnAllFilesAccess(object : SettingsPermissionDialog.OnConfirmListener {
                    override fun onConfirm() {
                        // 通过 Intent 跳转到系统设置页面
                        val intent = Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION)
                        // The block is not run on this path; the outcome comes back to the
                        // activity with REQUEST_CODE.
                        activity.startActivityForResult(intent, REQUEST_CODE)
                    }
                })
                show()
            }
        } else {
            block?.invoke()
        }

        return
    }

    // 判断是否已经全部授权
    if (allGranted(*permissions)) {
        // 已全部授权，直接执行操作
        block?.invoke()
    } else {
        // 然后弹出第一次申请权限的弹框
        PermissionDialog(activity, requestCode).apply {
            // The explanation dialog is shown before the system request starts and is passed on,
            // so the result handler can close it later.
            show()

            // 申请权限
            PermissionRequester(activity).requestAll(*permissions).onResult { result ->
                handlePermissionResult(this@apply, block, activity, requestCode, result)
            }
        }
    }
}

private val mainHandlers = listOf(Handler(Looper.getMainLooper()), Handler(Looper.getMainLooper()), Handler(Looper.getMainLooper()), Handler(Looper.getMainLooper()))

fun requestCode() = REQUEST_CODE

fun getStoragePermissions(): Array<String> = storagePermissions

fun getCameraPermissions(): Array<String> = cameraPermissions

fun getLocationPermissions(): Array<String> = locationPermissions

fun runIfNotNull(activity: Activity, block: (() -> Unit)?) {
    block?.invoke()
}

fun contextColor(view: View, @ColorRes colorRes: Int) = getColorOf(view.context, colorRes)

/**
 * Writes the resolved data into the caller's TypedValue, following references, and returns its
 * resourceId field.
 */
fun resolveAttrResourceId(value: TypedValue, attr: Int, theme: Resources.Theme): Int {
    theme.resolveAttribute(attr, value, true)
    return value.resourceId
}

fun getColorOf(context: Context, @ColorRes colorRes: Int) =
    ContextCompat.getColor(context, colorRes)

fun runIfNotNullOnActivity(activity: Activity, block: (() -> Unit)?) {
    block?.invoke()
}

/**
 * 判断是否有权限，简化动态权限判断
 */
fun allGranted(vararg permissions: String): Boolean {
    // Stops at the first permission that is not granted; an empty argument list returns true.
    permissions.forEach {
        if (!isPermissionGranted(it)) return false
    }
    return true
}

private fun handlePermissionResult(
    topPermissionDialog: PermissionDialog,
    block: (() -> Unit)?,
    activity: FragmentActivity,
    requestCode: Int,
    result: PermissionResult
) {
    // On a grant the first dialog is closed before the callback runs; on a denial the callback is
    // never invoked.
    if (result.granted) {
        // 执行正确的动作，关闭权限弹框，执行回调
        topPermissionDialog.dismiss()
        block?.invoke()
    } else {
        // 拒绝时弹出第二层弹框，关闭时一并关闭权限弹框
        RationaleDialog(activity, requestCode).apply {
            show()
            // Closing the rationale dialog also closes the first dialog, so both layers leave the
            // screen together.
            setOnDismissListener {
                onDialogDismissed(topPermissionDialog, it)
            }
        }
    }
}

@Suppress("UNCHECKED_CAST")
fun <T : View> T.setOnClick(block: ((v: T) -> Unit)) {
    // The listener is attached to this view, so the view it receives is this one and the cast to T
    // matches.
    this.setOnClickListener { block(it as T) }
}

private fun onDialogDismissed(topPermissionDialog: PermissionDialog, dialog: DialogInterface) {
    topPermissionDialog.dismiss()
}

/**
 * Uses this view's window token; if the view is not attached to a window, the token is null.
 */
fun View.hideKeyboard() {
    (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .hideSoftInputFromWindow(windowToken, 0)
}
