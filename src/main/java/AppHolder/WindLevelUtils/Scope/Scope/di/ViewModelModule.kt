package AppHolder.WindLevelUtils.Scope.Scope.di

import com.th.weather.risingsun.vm.FeedbackViewModelYZ
import com.th.weather.risingsun.vm.MainViewModelYZ
import com.th.weather.risingsun.vm.SplashViewModelYZ
import com.th.weather.risingsun.vm.WeatherViewModelYZ
import u66f1u307fu307fu66f1u304du307fu307fu66f1u307fu66f1.u30bbu304du30bbu30bb.u30bbu304du30bbu30bb.u30bbu307fu66f1u307fu304du307fu307f.u30bbu307fu66f1u307fu304du307fu307f_2
import u66f1u307fu307fu66f1u304du307fu307fu66f1u307fu66f1.u30bbu304du30bbu30bb.u30bbu304du30bbu30bb.u30bbu307fu66f1u307fu304du307fu307f.u66f1u307fu304du307fu66f1u30bbu66f1u304d_2
import u66f1u307fu307fu66f1u304du307fu307fu66f1u307fu66f1.u30bbu304du30bbu30bb.u30bbu304du30bbu30bb.u30bbu307fu66f1u307fu304du307fu307f.u66f1u66f1u66f1u304du304du30bbu304d_2
import u66f1u307fu307fu66f1u304du307fu307fu66f1u307fu66f1.u30bbu304du30bbu30bb.u30bbu304du30bbu30bb.u30bbu66f1u307fu304du30bb.u66f1u66f1u307fu307fu30bbu66f1u30bbu307fu304du304d

/**
 * Exposed as a function value so it can be passed wherever a function from this scope type to Unit
 * is expected; invoking it registers the four view models below.
 */
object ViewModelModule : (u66f1u66f1u307fu307fu30bbu66f1u30bbu307fu304du304d) -> Unit {

    override fun invoke(it: u66f1u66f1u307fu307fu30bbu66f1u30bbu307fu304du304d) {
        viewModelModule(it)
    }
}

// Registers each view model as a factory definition and marks it as a view model.
private fun viewModelModule(scope: u66f1u66f1u307fu307fu30bbu66f1u30bbu307fu304du304d) {
    // Each view model goes through the same steps in the same order: create with its class, attach
    // its definition, set the Factory kind, add to the scope, then pass to the trailing call. The
    // definition and kind are set before the scope receives the bean.
    val feedbackBean = u66f1u307fu304du307fu66f1u30bbu66f1u304d_2<FeedbackViewModelYZ>(null, null, FeedbackViewModelYZ::class)
    feedbackBean.セ曱セセみセき曱き曱(feedbackDefinition)
    feedbackBean.曱きみきみみ曱みセ(u66f1u66f1u66f1u304du304du30bbu304d_2.Factory)
    // All four registrations pass the same flags, both false.
    scope.曱曱みみセ曱セみきき(feedbackBean, u30bbu307fu66f1u307fu304du307fu307f_2(false, false))
    // Runs after the scope call, so it receives a bean that has already been added to the scope.
    u66f1u307fu307fu66f1u304du307fu307fu66f1u307fu66f1.u30bbu304du30bbu30bb.u66f1u307fu304du307fu66f1u30bbu66f1u304d.u66f1u66f1u307fu307fu30bbu66f1u30bbu307fu304du304d.u66f1u307fu304du307fu66f1u30bbu66f1u304d.u66f1u66f1u307fu307fu30bbu66f1u30bbu307fu304du304d.曱曱みみセ曱セみきき(feedbackBean)

    val splashBean = u66f1u307fu304du307fu66f1u30bbu66f1u304d_2<SplashViewModelYZ>(null, null, SplashViewModelYZ::class)
    splashBean.セ曱セセみセき曱き曱(splashDefinition)
    splashBean.曱きみきみみ曱みセ(u66f1u66f1u66f1u304du304du30bbu304d_2.Factory)
    scope.曱曱みみセ曱セみきき(splashBean, u30bbu307fu66f1u307fu304du307fu307f_2(false, false))
    u66f1u307fu307fu66f1u304du307fu307fu66f1u307fu66f1.u30bbu304du30bbu30bb.u66f1u307fu304du307fu66f1u30bbu66f1u304d.u66f1u66f1u307fu307fu30bbu66f1u30bbu307fu304du304d.u66f1u307fu304du307fu66f1u30bbu66f1u304d.u66f1u66f1u307fu307fu30bbu66f1u30bbu307fu304du304d.曱曱みみセ曱セみきき(splashBean)

    val mainBean = u66f1u307fu304du307fu66f1u30bbu66f1u304d_2<MainViewModelYZ>(null, null, MainViewModelYZ::class)
    mainBean.セ曱セセみセき曱き曱(mainDefinition)
    mainBean.曱きみきみみ曱みセ(u66f1u66f1u66f1u304du304du30bbu304d_2.Factory)
    scope.曱曱みみセ曱セみきき(mainBean, u30bbu307fu66f1u307fu304du307fu307f_2(false, false))
    u66f1u307fu307fu66f1u304du307fu307fu66f1u307fu66f1.u30bbu304du30bbu30bb.u66f1u307fu304du307fu66f1u30bbu66f1u304d.u66f1u66f1u307fu307fu30bbu66f1u30bbu307fu304du304d.u66f1u307fu304du307fu66f1u30bbu66f1u304d.u66f1u66f1u307fu307fu30bbu66f1u30bbu307fu304du304d.曱曱みみセ曱セみきき(mainBean)

    val weatherBean = u66f1u307fu304du307fu66f1u30bbu66f1u304d_2<WeatherViewModelYZ>(null, null, WeatherViewModelYZ::class)
    weatherBean.セ曱セセみセき曱き曱(weatherDefinition)
    weatherBean.曱きみきみみ曱みセ(u66f1u66f1u66f1u304du304du30bbu304d_2.Factory)
    scope.曱曱みみセ曱セみきき(weatherBean, u30bbu307fu66f1u307fu304du307fu307f_2(false, false))
    u66f1u307fu307fu66f1u304du307fu307fu66f1u307fu66f1.u30bbu304du30bbu30bb.u66f1u307fu304du307fu66f1u30bbu66f1u304d.u66f1u66f1u307fu307fu30bbu66f1u30bbu307fu304du304d.u66f1u307fu304du307fu66f1u30bbu66f1u304d.u66f1u66f1u307fu307fu30bbu66f1u30bbu307fu304du304d.曱曱みみセ曱セみきき(weatherBean)
}
