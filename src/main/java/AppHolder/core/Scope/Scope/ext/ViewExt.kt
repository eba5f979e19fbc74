package AppHolder.core.Scope.Scope.ext

import android.app.Activity
import android.view.ViewGroup
import com.th.weather.risingsun.ad.AdLoader

/** Fills the container with an ad of the given kind (the ad stand-in leaves it empty). */
fun addLayout(activity: Activity, container: ViewGroup, type: Int) {
    AdLoader.load(activity, container)
}
