/*
 * Tracks live activities by adding each one at creation and removing it at destruction, which
 * happens only while the instance is registered for activity lifecycle callbacks. exitApp finishes
 * every tracked activity and empties the list. The single instance is created eagerly in the
 * companion and shared through getInstance.
 */
package com.th.weather.risingsun.util

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Keeps the open activities (ZNApplication registers it), so exitApp can finish them all.
 */
class AppManager private constructor() : Application.ActivityLifecycleCallbacks {

    private val activities = mutableListOf<Activity>()

    fun exitApp() {
        // Walks a copy, so removals made by onActivityDestroyed cannot change the list during the
        // loop.
        activities.toList().forEach { it.finish() }
        activities.clear()
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activities.add(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        activities.remove(activity)
    }

    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    companion object {
        private val instance = AppManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
