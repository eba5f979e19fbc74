package app.client.core.common.di

import app.client.core.common.component.AppController
import app.client.core.common.component.AppRepository
import app.client.core.common.component.AppState
import app.client.core.common.component.MediaPlayer
import app.client.core.common.component.shared.LoadingDialog
import org.koin.dsl.module

/**
 * Each single is built on first lookup, then one shared instance serves every injection in this
 * Koin context.
 */
val CacheModule = module {

    single {
        LoadingDialog()
    }

    single {
        AppState()
    }

    single {
        AppController()
    }

    single {
        MediaPlayer()
    }

    single {
        AppRepository()
    }
}
