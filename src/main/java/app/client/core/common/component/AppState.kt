package app.client.core.common.component

/** The app's shared state, one instance for the app (a Koin single of CacheModule). */
class AppState
