package AppHolder.app.Scope.Scope.domain

import AppHolder.app.Scope.Scope.domain.core.Scope

/** The domain service, a Koin single built over the domain core Scope (SingleDefinition). */
class Service(val scope: Scope)
