package cn.calviria.app.aadv

import cn.calviria.core.access.coreLoginWithSms
import cn.calviria.core.sms.coreSendSms
import device.Device
import org.junit.After
import org.junit.Before
import java.net.ServerSocket
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/** The backend stand-in, started once per test JVM on a free port; the app reaches it through aadv.baseHost. */
object Backend {
    private val codes = ConcurrentHashMap<String, String>()
    private val log = CopyOnWriteArrayList<String>()

    val url: String by lazy {
        val port = ServerSocket(0).use { it.localPort }
        val process = ProcessBuilder("python3", "stubs/backend/server.py", "$port").redirectErrorStream(true).start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        val ready = CountDownLatch(1)
        thread(isDaemon = true) {
            process.inputStream.bufferedReader().forEachLine { line ->
                log.add(line)
                Regex("SMS code for (\\S+): (\\d{6})").find(line)?.let { codes[it.groupValues[1]] = it.groupValues[2] }
                if (line.startsWith("listening")) ready.countDown()
            }
        }
        check(ready.await(20, TimeUnit.SECONDS)) { "backend did not start" }
        "http://127.0.0.1:$port"
    }

    /** Whether the backend printed a line ending in [tail], waiting a little for its console. */
    fun seen(tail: String): Boolean {
        repeat(200) { if (log.any { it.endsWith(tail) }) return true; Thread.sleep(25) }
        return false
    }

    /** How many lines the backend printed that end in [tail], once its console has caught up. */
    fun count(tail: String): Int {
        Thread.sleep(200)
        return log.count { it.endsWith(tail) }
    }

    /** The code the backend printed for [phone], taken once. */
    fun code(phone: String): String {
        repeat(200) { codes.remove(phone)?.let { return it }; Thread.sleep(25) }
        throw AssertionError("no SMS code for $phone")
    }
}

abstract class AppTesting {
    val device = Device()

    @Before
    fun pointAtBackend() {
        System.setProperty("aadv.baseHost", Backend.url)
    }

    @After
    fun closeDevice() = device.close()

    fun newPhone(): String = "139" + (10000000..99999999).random()

    /** Logs in through the core library from the page in front, as the login page does. */
    fun login(phone: String = newPhone()): String {
        device.call { coreSendSms(phone) }
        checkNotNull(device.call { coreLoginWithSms(phone, Backend.code(phone)) })
        return phone
    }

    /** A logged-in user on a main page opened after the login. */
    fun loggedInMain(): String {
        device.start()
        val phone = login()
        device.start()
        return phone
    }
}

/** The colour behind the first text that reads [text], from the nearest view that has one. */
fun Device.background(text: String): Int {
    val view = views().first { it is android.widget.TextView && it.text.toString() == text }
    return generateSequence(view) { it.parent as? android.view.View }
        .firstNotNullOf { it.background as? android.graphics.drawable.ColorDrawable }.color
}

fun argb(color: com.tencent.kuikly.core.base.Color): Int = color.hexColor.toInt()
