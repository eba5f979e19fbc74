/*
 * Runs the app's network calls through Koin-provided view models and the repository against
 * WeatherStubServer, which is started before each test. View models publish results as LiveData
 * values set on the main looper, so await keeps idling that looper until a value appears. The
 * tests cover weather for a known and an unknown place, accepted and refused feedback, a stopped
 * server, and resolution of every Koin definition.
 */
package com.th.weather.risingsun.vm

import AppHolder.WindLevelUtils.Scope.Scope.data.WeatherSingleHolder
import AppHolder.app.Scope.Scope.domain.Service
import AppHolder.app.weather.core.repository.datasource.WGNetRepository
import android.media.MediaPlayer
import android.os.Looper
import androidx.lifecycle.LiveData
import app.client.core.common.component.AppController
import app.client.core.common.component.AppState
import com.th.weather.risingsun.bean.WGResultData
import com.th.weather.risingsun.bean.ZNFeedbackBean
import com.th.weather.risingsun.bean.weather.ZNWeather
import com.th.weather.stub.WeatherStubServer
import common.lib.core.base.util.LoadingDialog
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate

/** The app's network jobs through its view models, repository and API client, against the stub server. */
@RunWith(RobolectricTestRunner::class)
class NetworkJobsTest {

    /**
     * A getter, so the running Koin instance is looked up on each use rather than once at
     * construction.
     */
    private val koin get() = GlobalContext.get()

    @Before
    fun server() {
        // Starts the stub server only when it is not already running. The unreachable-backend test
        // relies on this to restart it.
        WeatherStubServer.ensureStarted()
    }

    /**
     * Polls for up to 15 s of wall time, idling the main looper and sleeping 20 ms per round so
     * background network work can finish. It returns at once if a value is already present, and !!
     * fails the test if none arrives before the deadline.
     */
    private fun <T> await(data: LiveData<T>): T {
        val end = System.currentTimeMillis() + 15_000
        while (data.value == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return data.value!!
    }

    /**
     * The place keys are province, city and area.
     */
    private fun place(province: String, city: String, area: String) =
        mutableMapOf<String, Any>("province" to province, "city" to city, "area" to area)

    /**
     * Marks the request as a URL-encoded form.
     */
    private fun form() = mutableMapOf<String, Any>("Content-Type" to "application/x-www-form-urlencoded")

    @Test
    fun weatherOfAPlaceReachesTheViewModel() {
        val vm = koin.get<WeatherViewModelYZ>()
        vm.loadWeather(form(), place("上海", "上海", "黄浦区"))
        // A successful load puts a ZNWeather into the LiveData, while a failed one puts an
        // Exception there.
        val weather = await(vm.weatherLiveData) as ZNWeather
        assertEquals("moji", weather.weatherProvider)
        val days = weather.mojiData!!.forecast!!
        assertEquals(15, days.size)
        // The list starts yesterday, so the second day is today.
        assertEquals(LocalDate.now().toString(), days[1].predictDate)
        // The forecast days must already be in their natural order.
        assertEquals(days.sorted(), days)
        // Live indexes are keyed by an ISO date string. Today's set must include code 21 with a
        // status.
        val indexes = weather.mojiData!!.liveIndex!![LocalDate.now().toString()]!!
        assertTrue(indexes.any { it.code == 21 && !it.status.isNullOrEmpty() })
        assertTrue(weather.mojiData!!.aqi!!.value!!.toInt() > 0)
    }

    @Test
    fun unknownPlaceGivesTheExceptionAndShowsTheServerMessage() {
        val vm = koin.get<WeatherViewModelYZ>()
        vm.loadWeather(form(), place("火星", "乌托邦", "无名区"))
        val error = await(vm.weatherLiveData) as Exception
        assertTrue(error.message!!.startsWith("Failed to get weather"))
        // The toast shows the server's message, which contains the place joined without
        // separators.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("火星乌托邦无名区"))
    }

    @Test
    fun feedbackIsAcknowledged() {
        val vm = koin.get<FeedbackViewModelYZ>()
        vm.submitFeedback(ZNFeedbackBean().apply {
            appSource = "xrtq"
            content = "希望增加空气质量提醒"
            contactInformation = "13800000000"
            feedbackType = 1
        })
        assertTrue(await(vm.feedbackResult).startsWith("感谢您的反馈"))
        // An empty content is refused by the server, and the view model says so.
        vm.feedbackResult.value = null
        vm.submitFeedback(ZNFeedbackBean().apply { contactInformation = "13800000000" })
        assertEquals("提交失败，请稍后重试", await(vm.feedbackResult))
    }

    @Test
    fun unreachableBackendBecomesError() {
        // Stops the server so the request cannot connect. The finally block restarts it so later
        // tests still find it.
        WeatherStubServer.stop()
        try {
            // runBlocking waits for the suspending repository call. The failure comes back as
            // WGResultData.Error wrapping an IOException rather than being thrown.
            val result = runBlocking { WGNetRepository().getWeatherInfo(form(), place("北京", "北京", "东城区")) }
            assertTrue((result as WGResultData.Error).exception is java.io.IOException)
        } finally {
            WeatherStubServer.ensureStarted()
        }
    }

    @Test
    fun koinResolvesEveryDefinition() {
        // koin.get with each KClass throws if any definition is missing, so reaching assertNotNull
        // means every definition resolved.
        listOf(
            Service::class, WeatherSingleHolder::class, WGNetRepository::class, AppState::class, AppController::class,
            MediaPlayer::class, LoadingDialog::class, FeedbackViewModelYZ::class, WeatherViewModelYZ::class,
            SplashViewModelYZ::class, MainViewModelYZ::class
        ).forEach { assertNotNull(koin.get<Any>(it)) }
        // The view models share the one repository.
        assertSame(koin.get<WGNetRepository>(), koin.get<WeatherSingleHolder>().dataSource)
    }
}
