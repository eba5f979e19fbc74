package AppHolder.WindLevelUtils.Scope.Scope.di

import AppHolder.WindLevelUtils.Scope.Scope.data.WeatherSingleHolder
import AppHolder.app.weather.core.repository.datasource.WGNetRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object ViewModelSingleDefinition : (Scope, ParametersHolder) -> WeatherSingleHolder {
    /**
     * The second argument is never read; only the first is used to obtain the WGNetRepository.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): WeatherSingleHolder {
        // Every call builds a new WeatherSingleHolder around the WGNetRepository returned for that
        // class, with both other lookup arguments null.
        return WeatherSingleHolder(scope.get(WGNetRepository::class, null, null))
    }
}
