package com.th.weather.risingsun.app

import android.app.Application
import android.content.Context

class ZNApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
    }

    companion object {
        private lateinit var instance: ZNApplication

        @JvmStatic
        fun getInstance(): Application = instance

        @JvmStatic
        fun getContext(): Context = instance.applicationContext
    }
}
