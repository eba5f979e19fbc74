package com.th.weather.risingsun.app

import android.app.Application
import android.content.Context
import com.th.weather.risingsun.util.AppManager

class ZNApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        registerActivityLifecycleCallbacks(AppManager.getInstance())
    }

    companion object {
        private lateinit var instance: ZNApplication

        @JvmStatic
        fun getInstance(): Application = instance

        @JvmStatic
        fun getContext(): Context = instance.applicationContext
    }
}
