package AppHolder.app.Scope.Scope.domain.core

/** The domain core scope that Service is built over (a Koin single, registered in ZNApplication). */
class Scope
