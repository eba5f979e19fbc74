package app.client.core.common.component

/** The app's shared state, one instance for the app (a Koin single of AppModule). */
class AppState
