/*
 * Stand-in for the app's backend (not available): a small HTTP server on 127.0.0.1 at the port of the
 * app's base URL (src/main/res/values/api.xml, api_base_url). It answers the five calls of
 * com.th.weather.risingsun.api.ZNApiService from the request and from the data files in stubs/data:
 * agreement list (and the agreement pages themselves), device token, weather of a place
 * (weather-cities.json), feedback (appended to target/stub-server/feedback.jsonl) and the update
 * configuration (version-config.json).
 * Run: mvn -q exec:java -Dexec.mainClass=com.th.weather.stub.WeatherStubServer
 * Tests: WeatherStubServer.ensureStarted().
 */
package com.th.weather.stub

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.BindException
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executors
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.floor
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.tan

object WeatherStubServer {
    private val gson = Gson()
    private val base = File(System.getProperty("stub.base") ?: System.getProperty("user.dir"))
    private val dataDir = File(base, "stubs/data")
    private val feedbackFile = File(base, "target/stub-server/feedback.jsonl")
    private val tokens = ConcurrentHashMap<String, String>()
    private const val KEY = "com.th.weather.stub.server"
    private val DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd")
    private val TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")

    /** The app's base URL, read from its string resource api_base_url. */
    val baseUrl: String by lazy {
        val xml = File(base, "src/main/res/values/api.xml").readText()
        Regex("name=\"api_base_url\"[^>]*>([^<]+)<").find(xml)!!.groupValues[1].trim()
    }

    /**
     * Starts the server once per JVM (the copy is kept in the system properties, which every class
     * loader of a test run shares); a port already served by another process is left to it.
     */
    @JvmStatic
    fun ensureStarted(): String = synchronized(System.getProperties()) {
        if (System.getProperties()[KEY] != null) return baseUrl
        val port = Regex(":(\\d+)").find(baseUrl.substringAfter("//"))!!.groupValues[1].toInt()
        try {
            System.getProperties()[KEY] = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
                createContext("/") { exchange -> handle(exchange) }
                executor = Executors.newCachedThreadPool { r -> Thread(r, "stub-server").apply { isDaemon = true } }
                start()
            }
        } catch (e: BindException) {
            // Another process already serves this port.
        }
        baseUrl
    }

    /** Stops this JVM's copy (a test then sees the backend unreachable); ensureStarted starts it again. */
    @JvmStatic
    fun stop() = synchronized(System.getProperties()) {
        (System.getProperties().remove(KEY) as HttpServer?)?.stop(0)
    }

    @JvmStatic
    fun main(args: Array<String>) {
        ensureStarted()
        println("Weather stand-in server at $baseUrl (data: ${dataDir.path}); Ctrl+C stops it")
        Thread.currentThread().join()
    }

    private fun handle(exchange: HttpExchange) {
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val host = "http://" + (exchange.requestHeaders.getFirst("Host") ?: "127.0.0.1")
        val path = exchange.requestURI.path
        try {
            when {
                path == "/api/agreement/list" -> reply(exchange, 200, "success", agreementList(host))
                path.startsWith("/agreement/") -> agreementPage(exchange, path.substringAfterLast('/'))
                path == "/api/token" -> token(exchange, form(body))
                path == "/api/weather" -> weather(exchange, form(body))
                path == "/api/feedback" -> feedback(exchange, JsonParser.parseString(body).asJsonObject)
                path == "/api/config" -> config(exchange, JsonParser.parseString(body).asJsonObject, host)
                else -> send(exchange, 404, "text/plain", "not found: $path")
            }
        } catch (e: Exception) {
            reply(exchange, 500, "服务异常：${e.message}", null)
        }
    }

    // ----- the calls -----

    private fun agreementList(host: String): JsonArray {
        val list = JsonArray()
        readJson("agreements.json").asJsonArray.forEach {
            val type = it.asJsonObject["protocolType"].asInt
            list.add(JsonObject().apply {
                addProperty("protocolType", type)
                addProperty("protocolUrl", "$host/agreement/$type")
            })
        }
        return list
    }

    private fun agreementPage(exchange: HttpExchange, type: String) {
        val page = readJson("agreements.json").asJsonArray.map { it.asJsonObject }
            .firstOrNull { it["protocolType"].asString == type }
            ?: return send(exchange, 404, "text/plain; charset=utf-8", "没有这个协议：$type")
        val title = page["title"].asString
        val paragraphs = page["body"].asJsonArray.joinToString("") { "<p>${it.asString}</p>" }
        send(exchange, 200, "text/html; charset=utf-8",
            "<html><head><meta charset=\"utf-8\"><title>$title</title></head><body><h1>$title</h1>$paragraphs</body></html>")
    }

    /** A device's token: the one it carries, else the one it was given before, else a new one. */
    private fun token(exchange: HttpExchange, params: Map<String, String>) {
        val device = params["reqimei"].orEmpty().ifEmpty { exchange.requestHeaders.getFirst("imei").orEmpty() }
        if (device.isEmpty()) return reply(exchange, 400, "缺少设备号", null)
        val carried = params["token"].orEmpty()
        val token = if (carried.isNotEmpty()) carried.also { tokens[device] = it }
        else tokens.getOrPut(device) { UUID.randomUUID().toString().replace("-", "") }
        reply(exchange, 200, "success", JsonObject().apply { addProperty("token", token) })
    }

    private fun feedback(exchange: HttpExchange, bean: JsonObject) {
        val content = bean["content"]?.asString.orEmpty()
        val contact = bean["contactInformation"]?.asString.orEmpty()
        if (content.isBlank() || contact.isBlank()) return reply(exchange, 400, "反馈内容或联系方式为空", null)
        val number = synchronized(this) {
            feedbackFile.parentFile.mkdirs()
            bean.addProperty("receivedAt", LocalDateTime.now().format(TIME))
            feedbackFile.appendText(gson.toJson(bean) + "\n")
            feedbackFile.readLines().size
        }
        reply(exchange, 200, "success", JsonPrimitive("感谢您的反馈（编号 $number）"))
    }

    private fun config(exchange: HttpExchange, request: JsonObject, host: String) {
        val key = request["configKey"]?.asString.orEmpty()
        val entry = readJson("version-config.json").asJsonObject[key]?.asJsonObject
            ?: return reply(exchange, 404, "没有这项配置：$key", null)
        val value = entry["value"].asJsonObject
        value["downloadUrl"]?.asString?.takeIf { it.startsWith("/") }?.let { value.addProperty("downloadUrl", host + it) }
        reply(exchange, 200, "success", JsonObject().apply {
            addProperty("configKey", key)
            addProperty("configValue", gson.toJson(value))
            addProperty("status", entry["status"].asInt)
        })
    }

    /** The moji weather of a province/city/area: 15 days from yesterday, condition, AQI, living indexes. */
    private fun weather(exchange: HttpExchange, params: Map<String, String>) {
        val data = readJson("weather-cities.json").asJsonObject
        val place = findPlace(data["cities"].asJsonArray, params["province"].orEmpty(), params["city"].orEmpty(), params["area"].orEmpty())
            ?: return reply(exchange, 404, "暂无该地区的天气：${params["province"].orEmpty()}${params["city"].orEmpty()}${params["area"].orEmpty()}", null)
        val now = LocalDateTime.now()
        val today = now.toLocalDate()
        val days = (-1L..13L).map { day(data, place, today.plusDays(it)) }
        val current = days[1]
        val temp = current.tempNight + (current.tempDay - current.tempNight) * (if (now.hour in 6..18) 1.0 - abs(now.hour - 14) / 8.0 else 0.0)
        val moji = JsonObject().apply {
            add("forecast", JsonArray().apply { days.forEach { add(it.toJson()) } })
            add("condition", JsonObject().apply {
                addProperty("condition", current.condition)
                addProperty("conditionId", current.conditionId)
                addProperty("temp", temp.roundToInt().toString())
                addProperty("humidity", current.humidity.toString())
                addProperty("windDir", current.windDir)
                addProperty("windLevel", current.windLevel.toString())
                addProperty("uvi", current.uv.toString())
                addProperty("sunRise", current.sunrise)
                addProperty("sunSet", current.sunset)
                addProperty("updatetime", now.truncatedTo(ChronoUnit.MINUTES).format(TIME))
            })
            add("aqi", JsonObject().apply {
                addProperty("value", current.aqi.toString())
                addProperty("pubtime", now.truncatedTo(ChronoUnit.HOURS).format(TIME))
            })
            add("liveIndex", JsonObject().apply { add(today.format(DATE), liveIndexes(data, current)) })
        }
        reply(exchange, 200, "success", JsonObject().apply {
            addProperty("weatherProvider", "moji")
            add("mojiData", moji)
        })
    }

    // ----- weather computed from a place's data -----

    private class Day(
        val date: LocalDate, val condition: String, val conditionId: String, val tempDay: Int, val tempNight: Int,
        val humidity: Int, val windDir: String, val windLevel: Int, val aqi: Int, val uv: Int,
        val sunrise: String, val sunset: String, val moonphase: Int
    ) {
        fun toJson() = JsonObject().apply {
            addProperty("predictDate", date.format(DATE))
            addProperty("conditionDay", condition)
            addProperty("conditionIdDay", conditionId)
            addProperty("conditionNight", condition)
            addProperty("conditionIdNight", conditionId)
            addProperty("tempDay", tempDay.toString())
            addProperty("tempNight", tempNight.toString())
            addProperty("windDirDay", windDir)
            addProperty("windLevelDay", windLevel.toString())
            addProperty("humidity", humidity.toString())
            addProperty("sunrise", sunrise)
            addProperty("sunset", sunset)
            addProperty("moonphase", moonphase.toString())
        }
    }

    private fun findPlace(cities: JsonArray, province: String, city: String, area: String): JsonObject? {
        fun norm(s: String) = s.trim().replace(Regex("(特别行政区|自治区|省|市|区|县)$"), "")
        val inCity = cities.map { it.asJsonObject }.filter {
            norm(it["province"].asString) == norm(province) && norm(it["city"].asString) == norm(city)
        }
        // A district the file doesn't list gets its city's weather.
        return inCity.firstOrNull { norm(it["area"].asString) == norm(area) } ?: inCity.firstOrNull()
    }

    private fun day(data: JsonObject, place: JsonObject, date: LocalDate): Day {
        val n = date.toEpochDay().toInt()
        val wave = data["wave"].asJsonArray.map { it.asInt }
        val weather = place["weather"].asJsonArray.map { it.asString }
        val winds = place["winds"].asJsonArray.map { it.asString }
        val condition = weather[n % weather.size]
        val rain = condition.contains("雨") || condition.contains("雪")
        val offset = wave[n % wave.size]
        val tempDay = place["monthTemp"].asJsonArray[date.monthValue - 1].asInt + offset - (if (rain) 2 else 0)
        val tempNight = tempDay - place["swing"].asInt + (n % 3)
        val uv = data["uvByCondition"].asJsonObject[condition]?.asInt ?: 1
        val (sunrise, sunset) = sunTimes(place["lat"].asDouble, place["lon"].asDouble, date)
        return Day(
            date, condition, data["conditionIds"].asJsonObject[condition].asString, tempDay, tempNight,
            minOf(100, place["humidity"].asInt + (if (rain) 20 else offset * 2)), winds[n % winds.size], 1 + n % 4,
            maxOf(10, place["aqi"].asInt + offset * 8), uv, sunrise, sunset, moonPhase(date)
        )
    }

    /** Sunrise and sunset in China's time (UTC+8) from the place's latitude and longitude. */
    private fun sunTimes(lat: Double, lon: Double, date: LocalDate): Pair<String, String> {
        val declination = 23.44 * sin(2 * PI * (284 + date.dayOfYear) / 365.0) * PI / 180
        val hourAngle = acos((-tan(lat * PI / 180) * tan(declination)).coerceIn(-1.0, 1.0)) * 180 / PI
        val noon = 12 * 60 + (120 - lon) * 4
        fun at(minutes: Double) = date.atStartOfDay().plusMinutes(minutes.roundToInt().toLong()).format(TIME)
        return at(noon - hourAngle * 4) to at(noon + hourAngle * 4)
    }

    /** 0 new moon … 4 full moon … 7, from the days since a known new moon (2000-01-06). */
    private fun moonPhase(date: LocalDate): Int {
        val age = ((date.toEpochDay() - LocalDate.of(2000, 1, 6).toEpochDay()) % 29.530588 + 29.530588) % 29.530588
        return floor(age / 29.530588 * 8 + 0.5).toInt() % 8
    }

    private fun liveIndexes(data: JsonObject, day: Day): JsonArray {
        val basis = mapOf(
            "temp" to day.tempDay, "swing" to day.tempDay - day.tempNight, "aqi" to day.aqi, "uv" to day.uv,
            "rain" to (if (day.condition.contains("雨")) 1 else 0), "wind" to day.windLevel, "humidity" to day.humidity
        )
        val list = JsonArray()
        data["indexes"].asJsonArray.map { it.asJsonObject }.forEach { index ->
            val value = basis.getValue(index["basis"].asString)
            val level = index["levels"].asJsonArray.map { it.asJsonArray }.first { value <= it[0].asInt || it == index["levels"].asJsonArray.last() }
            list.add(JsonObject().apply {
                addProperty("code", index["code"].asInt)
                addProperty("name", index["name"].asString)
                addProperty("status", level[1].asString)
                addProperty("desc", level[2].asString)
            })
        }
        return list
    }

    // ----- plumbing -----

    private fun readJson(name: String): JsonElement = JsonParser.parseString(File(dataDir, name).readText())

    private fun form(body: String): Map<String, String> = body.split('&').filter { it.contains('=') }.associate {
        URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
    }

    private fun reply(exchange: HttpExchange, code: Int, message: String, data: JsonElement?) {
        val json = JsonObject().apply {
            addProperty("code", code)
            addProperty("message", message)
            add("data", data)
        }
        send(exchange, 200, "application/json; charset=utf-8", gson.toJson(json))
    }

    private fun send(exchange: HttpExchange, status: Int, type: String, text: String) {
        val bytes = text.toByteArray(Charsets.UTF_8)
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }
}
