/*
 * Runtime permissions are requested in two steps: requestAll stores the names, then onResult
 * registers a one-shot launcher under a fresh key, launches it, and reports the permissions that
 * were not granted. Calling onResult without requestAll requests an empty array.
 */
package AppHolder.permissions.request

import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import java.util.concurrent.atomic.AtomicInteger

/**
 * Asks the system for runtime permissions through the activity's result registry:
 * PermissionRequester(activity).requestAll(*permissions).onResult { result -> ... }.
 */
class PermissionRequester(private val activity: FragmentActivity) {

    private var permissions: Array<out String> = emptyArray()

    fun requestAll(vararg permissions: String): PermissionRequester {
        this.permissions = permissions
        return this
    }

    fun onResult(callback: (PermissionResult) -> Unit) {
        // The counter is shared by all instances, so keys stay distinct, e.g.
        // permission_request_0, then permission_request_1.
        val key = "permission_request_" + nextKey.getAndIncrement()
        var launcher: androidx.activity.result.ActivityResultLauncher<Array<String>>? = null
        launcher = activity.activityResultRegistry.register(key, ActivityResultContracts.RequestMultiplePermissions()) { answers ->
            launcher?.unregister()
            // A permission counts as denied when it is missing from answers or mapped to false.
            val denied = permissions.filter { answers[it] != true }
            callback(PermissionResult(denied.isEmpty(), denied))
        }
        launcher.launch(arrayOf(*permissions))
    }

    private companion object {
        val nextKey = AtomicInteger()
    }
}
