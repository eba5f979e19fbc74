package AppHolder.WindLevelUtils.Scope.Scope.di

import AppHolder.WindLevelUtils.Scope.Scope.data.WeatherSingleHolder
import com.th.weather.risingsun.vm.FeedbackViewModelYZ
import com.th.weather.risingsun.vm.MainViewModelYZ
import com.th.weather.risingsun.vm.SplashViewModelYZ
import com.th.weather.risingsun.vm.WeatherViewModelYZ
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.definition.Definition
import org.koin.core.module.Module

/**
 * Exposed as a function value so it can be passed wherever a function from this scope type to Unit
 * is expected; invoking it registers the four view models below.
 */
object ViewModelModule : (Module) -> Unit {

    override fun invoke(module: Module) {
        viewModelModule(module)
    }
}

// Registers each view model as a factory definition and marks it as a view model.
private fun viewModelModule(module: Module) {
    // All four are registered the same way: a factory definition kept as a view model (koin-android's
    // viewModel), so each lookup from an activity builds one for that activity.
    module.viewModel(definition = feedbackDefinition)
    module.viewModel(definition = splashDefinition)
    module.viewModel(definition = mainDefinition)
    module.viewModel(definition = weatherDefinition)
}

private val feedbackDefinition: Definition<FeedbackViewModelYZ> = { FeedbackViewModelYZ(get<WeatherSingleHolder>()) }
private val splashDefinition: Definition<SplashViewModelYZ> = { SplashViewModelYZ() }
private val mainDefinition: Definition<MainViewModelYZ> = { MainViewModelYZ() }
private val weatherDefinition: Definition<WeatherViewModelYZ> = { WeatherViewModelYZ(get<WeatherSingleHolder>()) }
