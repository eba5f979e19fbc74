/*
 * Drives the permission request helpers under Robolectric against a real FragmentActivity, and
 * checks what the user sees in each case. While the system request is pending, the explanation
 * dialog shows; after a denial, the rationale shows; for storage without all-files access, the
 * settings dialog shows. Each test starts from a fresh activity with the ran flag false, and the
 * requested block sets that flag, so it tells whether the block ran.
 */
package AppHolder.base.core.common.ext

import AppHolder.base.core.common.dialog.RationaleDialog
import AppHolder.base.core.common.dialog.SettingsPermissionDialog
import AppHolder.core.Scope.Scope.dialog.PermissionDialog
import android.Manifest
import android.app.AppOpsManager
import android.os.Process
import android.content.pm.PackageManager
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class PermissionFlowTest {

    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private var ran = false

    /** Asks for the camera, then answers the system's request with [grant]. */
    private fun askCamera(grant: Boolean) {
        // The system's answer goes back through onRequestPermissionsResult with the request code
        // and permissions the shadow recorded, so the helper sees the same request it made.
        // Granting in the shadow application first keeps later permission checks in line with the
        // answer.
        requestPermissions(activity, getCameraPermissions(), 1) { ran = true }
        assertTrue(ShadowDialog.getLatestDialog() is PermissionDialog)
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), asked.requestedPermissions.toList())
        if (grant) shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        val answer = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(answer))
        // Dialog dismissals posted to the main looper only take effect once it is idled.
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun grantedRunsTheBlockAndClosesTheExplanation() {
        askCamera(grant = true)
        assertTrue(ran)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun alreadyGrantedRunsTheBlockWithoutAsking() {
        shadowOf(activity.application).grantPermissions(*getCameraPermissions())
        requestPermissions(activity, getCameraPermissions(), 1) { ran = true }
        assertTrue(ran)
        // No recorded request shows that the system dialog was never asked for.
        assertEquals(null, shadowOf(activity).lastRequestedPermission)
    }

    @Test
    fun denialShowsTheRationaleAndSkipsTheBlock() {
        askCamera(grant = false)
        assertFalse(ran)
        val rationale = ShadowDialog.getLatestDialog()
        assertTrue(rationale is RationaleDialog && rationale.isShowing)
        // Closing the rationale closes the explanation under it too.
        val explanation = ShadowDialog.getShownDialogs().first { it is PermissionDialog }
        rationale.dismiss()
        ShadowLooper.idleMainLooper()
        assertFalse(explanation.isShowing)
    }

    @Test
    fun storageCodeWithoutAllFilesAccessShowsTheSettingsDialog() {
        ShadowEnvironment.addExternalDir("sdcard")
        // MODE_IGNORED for the manage-external-storage app op makes all-files access read as not
        // granted. Request code 2 with the storage permissions then goes to the settings dialog
        // instead of running the block.
        shadowOf(activity.getSystemService(AppOpsManager::class.java)).setMode(
            AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), activity.packageName, AppOpsManager.MODE_IGNORED
        )
        requestPermissions(activity, getStoragePermissions(), 2) { ran = true }
        assertFalse(ran)
        assertTrue(ShadowDialog.getLatestDialog() is SettingsPermissionDialog)
    }
}
