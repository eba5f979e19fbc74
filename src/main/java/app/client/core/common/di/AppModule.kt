/*
 * Declares a Koin module that registers five singletons; Koin builds each one on first request and
 * then hands the same instance to every injection site.
 */
package app.client.core.common.di

import app.client.core.common.component.AppController
import AppHolder.app.weather.core.repository.datasource.WGNetRepository
import app.client.core.common.component.AppState
import android.media.MediaPlayer
import common.lib.core.base.util.LoadingDialog
import org.koin.dsl.module

val AppModule = module {

    single {
        LoadingDialog()
    }

    single {
        AppState()
    }

    single {
        AppController()
    }

    // All callers share this one MediaPlayer, so each of them sees the playback state the others
    // leave behind.
    single {
        MediaPlayer()
    }

    single {
        WGNetRepository()
    }
}
