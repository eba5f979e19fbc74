package app.client.core.common.component

/** The app's controller, one instance for the app (a Koin single of AppModule). */
class AppController
