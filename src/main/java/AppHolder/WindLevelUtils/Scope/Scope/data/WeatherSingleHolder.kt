package AppHolder.WindLevelUtils.Scope.Scope.data

import AppHolder.app.weather.core.repository.datasource.WGNetRepository

/**
 * The one network repository that the view models share (a Koin single, ViewModelSingleDefinition).
 */
class WeatherSingleHolder(val dataSource: WGNetRepository)
