// Stand-in for Umeng's analytics SDK (the served one fails the JVM's bytecode verification): events
// go to the log instead of Umeng's servers.
package com.umeng.analytics

import android.content.Context
import android.util.Log

object MobclickAgent {

    /** Analytics start once the user has accepted the agreement. */
    @JvmStatic
    fun init(context: Context?, channel: String) {
        Log.d("MobclickAgent", "started, channel $channel")
    }

    @JvmStatic
    fun onEvent(context: Context?, eventId: String) {
        Log.d("MobclickAgent", "event $eventId")
    }
}
