// Stand-in for Umeng's analytics SDK (the served one fails the JVM's bytecode verification): events
// go to the log instead of Umeng's servers.
package com.umeng.analytics

import android.content.Context
import android.util.Log

object MobclickAgent {

    @JvmStatic
    fun onEvent(context: Context?, eventId: String) {
        Log.d("MobclickAgent", "event $eventId")
    }
}
