package AppHolder.WindLevelUtils.Scope.Scope.di

import AppHolder.WindLevelUtils.Scope.Scope.data.WeatherSingleHolder
import AppHolder.app.weather.core.repository.datasource.WGNetRepository as DataSource
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object ViewModelSingleDefinition : (Scope, ParametersHolder) -> WeatherSingleHolder {
    /**
     * The second argument is never read; only the first is used to obtain the DataSource.
     */
    override fun invoke(thisSingle: Scope, it: ParametersHolder): WeatherSingleHolder {
        // Every call builds a new WeatherSingleHolder around the DataSource returned for that
        // class, with both other lookup arguments null.
        return WeatherSingleHolder(thisSingle.get(DataSource::class, null, null))
    }
}
