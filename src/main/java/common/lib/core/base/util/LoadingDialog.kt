/*
 * A single shared loading indicator is shown as a tagged dialog fragment. The tag lets show skip
 * duplicates and lets dismiss find the shown dialog, and register ties dismissal to the activity's
 * destroy event.
 */
package common.lib.core.base.util

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.th.weather.risingsun.ui.WGProgressDialogFragment

/**
 * The app's loading indicator: shows WGProgressDialogFragment over an activity.
 */
class LoadingDialog {

    /** Ties the indicator to the activity: it is closed when the activity is destroyed. */
    fun register(activity: FragmentActivity) {
        // A destroyed activity sends no further destroy event, so no observer is added.
        if (activity.lifecycle.currentState == Lifecycle.State.DESTROYED) return
        activity.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) dismiss(activity)
        })
    }

    fun show(activity: FragmentActivity) {
        val manager = activity.supportFragmentManager
        // Showing after the state is saved would commit a transaction that throws, and an existing
        // tagged dialog means one is already visible.
        if (manager.isStateSaved || manager.findFragmentByTag(TAG) != null) return
        WGProgressDialogFragment().show(manager, TAG)
    }

    fun dismiss(activity: FragmentActivity) {
        (activity.supportFragmentManager.findFragmentByTag(TAG) as? DialogFragment)?.dismissAllowingStateLoss()
    }

    companion object {
        private const val TAG = "loading"
        private val instance = LoadingDialog()

        @JvmStatic
        fun getInstance() = instance
    }
}
