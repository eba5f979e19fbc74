/*
 * Records itself as the process-wide instance, tracks activities through AppManager, and starts
 * Koin with the view model module, AppModule and the Scope, domain and view model singles.
 * Analytics and location start only after the user's agreement, either at launch or later through
 * onAgreementAccepted.
 */
package com.th.weather.risingsun.app

import AppHolder.WindLevelUtils.Scope.Scope.di.ViewModelModule
import AppHolder.WindLevelUtils.Scope.Scope.di.ViewModelSingleDefinition
import AppHolder.app.Scope.Scope.di.SingleDefinition
import AppHolder.app.Scope.Scope.domain.core.Scope
import android.app.Application
import android.content.Context
import app.client.core.common.di.AppModule
import AppHolder.core.common.Scope.utils.YZLocationUtils
import com.th.weather.risingsun.util.AppManager
import com.th.weather.risingsun.util.ChannelUtils
import com.umeng.analytics.MobclickAgent
import com.weather.library.core.config.AgreementState
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module

class ZNApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        // Set first, because getContext is read during startup by helpers such as CookieJarHolder
        // and ApiClient.
        instance = this
        registerActivityLifecycleCallbacks(AppManager.getInstance())
        // One Koin per process; a host that creates the application again (tests) replaces it.
        stopKoin()
        startKoin {
            androidContext(this@ZNApplication)
            modules(
                module(moduleDeclaration = ViewModelModule),
                AppModule,
                module {
                    single { Scope() }
                    single(definition = SingleDefinition())
                    single(definition = ViewModelSingleDefinition)
                }
            )
        }
        // Without agreement nothing starts here; the consent flow must call onAgreementAccepted
        // itself.
        if (AgreementState.isAgreed()) onAgreementAccepted()
    }

    /** Starts what waits for the user's consent: analytics and the location client. */
    fun onAgreementAccepted() {
        MobclickAgent.init(this, ChannelUtils.getChannel(this))
        // Touching instance is what creates the location client.
        YZLocationUtils.instance
    }

    companion object {
        /**
         * Calling getContext before onCreate has run throws, since this is not yet initialized.
         */
        private lateinit var instance: ZNApplication

        @JvmStatic
        fun getInstance(): Application = instance

        @JvmStatic
        fun getContext(): Context = instance.applicationContext
    }
}
