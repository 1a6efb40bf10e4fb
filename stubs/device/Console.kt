// Stand-in for the device's screen and fingers: stubs/device/start.sh runs this under Robolectric, prints the
// screen and reads commands from standard input.
package device

import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class Console {
    @Test
    fun run() {
        val device = Device().start(System.getProperty("device.page", "main"), JSONObject(System.getProperty("device.data", "{}")))
        println(device.screen())
        val input = System.`in`.bufferedReader()
        while (true) {
            print("> ")
            System.out.flush()
            val line = input.readLine()?.trim() ?: break
            val cmd = line.substringBefore(' ')
            val rest = line.substringAfter(' ', "")
            try {
                when (cmd) {
                    "tap" -> device.tap(rest)
                    "type" -> {
                        val hint = device.inputs().map { it.hint.toString() }.filter { rest.startsWith("$it ") }.maxByOrNull { it.length }
                            ?: throw IllegalArgumentException("no input whose hint starts \"$rest\"")
                        device.type(hint, rest.removePrefix("$hint "))
                    }
                    "back" -> device.back()
                    "show", "" -> device.settle()
                    "quit" -> return
                    else -> println("commands: tap <text> | type <hint> <text> | back | show | quit")
                }
            } catch (e: Throwable) {
                println("! ${e.message}")
            }
            if (device.depth == 0) return println("the app closed")
            println(device.screen())
        }
    }
}
