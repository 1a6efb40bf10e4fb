// Stand-in for the device: Robolectric hosts MainActivity, and this does the device's part. It starts the app
// as MainActivity.start does, reads the screen, taps, types, goes back, and follows the app into the pages it
// opens and back when they close.
package device

import android.app.Application
import android.content.ContextWrapper
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import cn.calviria.app.aadv.MainActivity
import com.tencent.kuikly.core.module.NetworkModule
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

class Device {
    private val app: Application get() = RuntimeEnvironment.getApplication()
    private val stack = ArrayList<ActivityController<MainActivity>>()

    val activity: MainActivity get() = stack.last().get()
    val depth: Int get() = stack.size

    fun start(pageName: String = "main", pageData: JSONObject = JSONObject()): Device {
        // Like a launcher, which starts the activity in a new task.
        val launcher = object : ContextWrapper(app) {
            override fun startActivity(intent: Intent) = super.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
        MainActivity.start(launcher, pageName, pageData)
        settle()
        return this
    }

    /** Runs what the main thread has to do, waits for answers from the network, and follows page changes. */
    fun settle(timeoutMs: Long = 15000) {
        val end = System.currentTimeMillis() + timeoutMs
        val looper = shadowOf(Looper.getMainLooper())
        while (System.currentTimeMillis() < end) {
            looper.idle()
            val next = shadowOf(app).peekNextStartedActivity()
            if (next?.component?.className == MainActivity::class.java.name) {
                shadowOf(app).nextStartedActivity
                stack.lastOrNull()?.pause()
                stack.add(Robolectric.buildActivity(MainActivity::class.java, next).setup())
            } else if (stack.isNotEmpty() && activity.isFinishing) {
                stack.removeAt(stack.size - 1).pause().stop().destroy()
                stack.lastOrNull()?.resume()
            } else if (NetworkModule.pending.get() == 0 && looper.isIdle) {
                return
            } else {
                Thread.sleep(5)
            }
        }
        throw AssertionError("the app did not settle in $timeoutMs ms")
    }

    /** Runs a suspend call from the page in front, as a page's coroutine does, and gives its result. */
    fun <T> call(block: suspend () -> T): T {
        var result: Result<T>? = null
        GlobalScope.launch(Dispatchers.Unconfined) { result = runCatching { block() } }
        val end = System.currentTimeMillis() + 15000
        while (result == null && System.currentTimeMillis() < end) settle()
        return (result ?: throw AssertionError("the call did not finish")).getOrThrow()
    }

    fun views(): List<View> {
        val out = ArrayList<View>()
        fun walk(v: View) {
            if (!v.isShown) return
            out.add(v)
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        if (stack.isNotEmpty()) walk(activity.window.decorView)
        return out
    }

    fun texts(): List<String> = views().filter { it is TextView && it !is EditText }.map { (it as TextView).text.toString() }.filter { it.isNotEmpty() }

    fun inputs(): List<EditText> = views().filterIsInstance<EditText>()

    fun has(text: String): Boolean = text in texts()

    /** Taps the first text that reads [text] (or the clickable view around it), [times] times before the app answers. */
    fun tap(text: String, times: Int = 1) {
        var v: View? = views().firstOrNull { it is TextView && it.text.toString() == text } ?: throw AssertionError("no \"$text\" on screen: ${texts()}")
        while (v != null && !v.hasOnClickListeners()) v = v.parent as? View
        repeat(times) { (v ?: throw AssertionError("\"$text\" can't be tapped")).performClick() }
        settle()
    }

    fun type(hint: String, text: String) {
        val input = inputs().lastOrNull { it.hint?.toString() == hint } ?: throw AssertionError("no input \"$hint\"")
        input.setText(text)
        settle()
    }

    fun back() {
        activity.finish()
        settle()
    }

    fun close() {
        while (stack.isNotEmpty()) stack.removeAt(stack.size - 1).pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The screen as lines: texts, inputs as [hint: text], and a * before what can be tapped. */
    fun screen(): String = buildString {
        append("── ${activity.intent.getStringExtra("pageName") ?: "main"} (${stack.size} deep) ──\n")
        for (v in views()) {
            val tappable = generateSequence(v) { it.parent as? View }.any { it.hasOnClickListeners() }
            val line = when (v) {
                is EditText -> "[${v.hint}: ${v.text}]"
                is TextView -> v.text.toString().takeIf { it.isNotEmpty() }
                else -> null
            } ?: continue
            append(if (tappable) "* " else "  ").append(line).append('\n')
        }
    }
}
