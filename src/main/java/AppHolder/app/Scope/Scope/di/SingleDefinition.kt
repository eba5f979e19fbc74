package AppHolder.app.Scope.Scope.di

import AppHolder.app.Scope.Scope.domain.Service
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

// Koin `single` definition: builds the Service from the dependency resolved in the scope
class SingleDefinition: (Scope, ParametersHolder) -> Service {
    override fun invoke(scope: Scope, params: ParametersHolder): Service {
        // Resolves the domain core Scope, not Koin's, with no qualifier or parameters, so params
        // go unused.
        return Service(scope.get(AppHolder.app.Scope.Scope.domain.core.Scope::class, null, null))
    }
}
