package com.th.weather.risingsun.run

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.robolectric.RuntimeEnvironment
import com.th.weather.risingsun.R
import com.th.weather.risingsun.util.AddressManager
import com.th.weather.stub.WeatherStubServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.file.Files
import java.time.Duration

/**
 * The start command (README): `mvn -q test -Dtest=RunApp`. Does the host's part under Robolectric:
 * starts the stand-in server, launches the launcher activity, agrees to the first-run agreement,
 * and, as this fresh device has no saved city, adds one (-Dweather.city, default 西湖区) through the
 * city search; then prints the texts MainActivity shows and saves target/screenshot.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
class RunApp {

    private fun idle(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Starts the activity that the last one asked for, as the system would. */
    @Suppress("UNCHECKED_CAST")
    private fun next(): Activity {
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(type, intent).setup().get().also { idle(2000) }
    }

    @Test
    fun start() {
        println("stand-in server: " + WeatherStubServer.ensureStarted())
        val context = RuntimeEnvironment.getApplication()
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        context.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        next()
        ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.tv_agree)?.performClick()
        idle(6000)
        var main = next()
        if (AddressManager.getCityList().isEmpty()) {
            main.findViewById<View>(R.id.iv_add_weather).performClick()
            idle(1000)
            main.findViewById<View>(R.id.btn_add).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, 0, 1f, 1f, 0))
            main.findViewById<View>(R.id.btn_add).dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, 1, 1f, 1f, 0))
            val select = next()
            select.findViewById<EditText>(R.id.etAddress).setText(System.getProperty("weather.city", "西湖区"))
            idle(500)
            val results = select.findViewById<RecyclerView>(R.id.rvSearchAddress)
            results.measure(0, 0); results.layout(0, 0, 1000, 2000)
            results.getChildAt(0).performClick()
            idle(500)
            main = next()
        }
        waitForNetwork()
        println("Screen: " + main.javaClass.simpleName)
        texts(main.window.decorView).forEach { println("  " + it) }
        val root = main.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png)
        val file = File("target/screenshot.png").absoluteFile
        Files.write(file.toPath(), png.toByteArray())
        println("Screenshot: $file")
    }

    /** The weather is fetched on background threads: let the answers arrive and be shown. */
    private fun waitForNetwork() {
        repeat(40) { idle(100); Thread.sleep(50) }
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
