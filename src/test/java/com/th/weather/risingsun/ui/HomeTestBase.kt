package com.th.weather.risingsun.ui

import AppHolder.core.common.Scope.utils.YZLocationUtils
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.th.weather.risingsun.bean.ZNAdressManagerBean
import com.th.weather.risingsun.util.AddressManager
import com.th.weather.stub.WeatherStubServer
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/** Runs the main looper, in real time too (the stand-in server answers on its own threads), until [what] holds. */
fun waitFor(what: () -> Boolean) {
    val end = System.currentTimeMillis() + 20_000
    while (!what() && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
    assertTrue(what())
}

/** What the home and city screen tests share: the stand-in server, saved cities, started screens. */
abstract class HomeTestBase {
    private val controllers = mutableListOf<ActivityController<*>>()
    val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        WeatherStubServer.ensureStarted()
    }

    /** Screens and location observers outlive a test in the shared singletons: end them. */
    @After
    fun endScreens() {
        controllers.forEach { runCatching { it.pause().stop().destroy() } }
        YZLocationUtils.instance.deleteObservers()
        System.clearProperty("weather.location")
    }

    fun idle(ms: Long = 300) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(type, intent).also { controllers.add(it) }.setup().get().also { idle() }

    /** The activity the screen under test started last, by class name. */
    fun started(): String? = shadowOf(app).nextStartedActivity?.component?.className

    fun city(code: String, city: String?, district: String = "", province: String? = null) =
        ZNAdressManagerBean(city, code).apply { this.district = district; this.province = province }

    fun save(vararg cities: ZNAdressManagerBean) = cities.forEach { AddressManager.addCity(it) }

    fun RecyclerView.item(position: Int): View {
        measure(0, 0)
        layout(0, 0, 1080, 4000)
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    fun BaseQuickAdapter<*, *>.tap(position: Int) = getOnItemClickListener()!!.onItemClick(this, View(app), position)
}
