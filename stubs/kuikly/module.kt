// Stand-in for KuiklyUI's modules: the Kotlin-side module base that reaches the native module exported
// under the same name, and the built-in router, notify, network and shared preferences modules.
package com.tencent.kuikly.core.module

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.tencent.kuikly.core.manager.PagerManager
import com.tencent.kuikly.core.nvi.serialization.json.JSONException
import com.tencent.kuikly.core.nvi.serialization.json.JSONObject
import com.tencent.kuikly.core.render.android.adapter.KuiklyRenderAdapterManager
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.concurrent.atomic.AtomicInteger

abstract class Module {
    var pagerId: String = ""
        internal set

    abstract fun moduleName(): String

    internal val context: Context get() = PagerManager.getPager(pagerId).krRender.context

    /** Calls the native module of the same name; a Map, JSON text or object it answers arrives as a JSONObject. */
    fun toNative(
        keepCallbackAlive: Boolean,
        methodName: String,
        param: Any?,
        callback: ((JSONObject) -> Unit)?,
        syncCall: Boolean,
    ): Any? {
        val pager = PagerManager.findPager(pagerId) ?: PagerManager.getCurrentPager()
        val native = pager.krNative(moduleName()) ?: throw IllegalStateException("native module ${moduleName()} is not exported")
        return native.call(methodName, param?.toString(), callback?.let { cb ->
            { result: Any? ->
                cb(when (result) {
                    is JSONObject -> result
                    is Map<*, *> -> JSONObject(result)
                    null -> JSONObject()
                    else -> runCatching { JSONObject(result.toString()) }.getOrElse { JSONObject().put("data", result) }
                })
            }
        })
    }

    fun syncToNativeMethod(methodName: String, params: JSONObject?, callback: ((JSONObject) -> Unit)?): String =
        toNative(false, methodName, params?.toString(), callback, true)?.toString() ?: ""
}

class RouterModule : Module() {
    override fun moduleName() = MODULE_NAME

    fun openPage(pageName: String, pageData: JSONObject) {
        // This stub calls the router adapter directly from the Kotlin side and does nothing when
        // no adapter is set. In KuiklyUI the Kotlin-side module is common code that reaches the
        // adapter only through the native router module.
        KuiklyRenderAdapterManager.krRouterAdapter?.openPage(context, pageName, pageData)
    }

    fun closePage() {
        KuiklyRenderAdapterManager.krRouterAdapter?.closePage(context)
    }

    companion object {
        const val MODULE_NAME = "KRRouterModule"
    }
}

/** Listeners of every page, so an event posted on one page reaches the others. */
internal object NotifyCenter {
    private class Listener(val id: String, val pagerId: String, val callback: (JSONObject) -> Unit)

    private val listeners = LinkedHashMap<String, MutableList<Listener>>()
    private var count = 0

    fun add(eventName: String, pagerId: String, callback: (JSONObject) -> Unit): String {
        val id = "notify-${++count}"
        listeners.getOrPut(eventName) { ArrayList() }.add(Listener(id, pagerId, callback))
        return id
    }

    fun remove(eventName: String, id: String) { listeners[eventName]?.removeAll { it.id == id } }

    fun removePage(pagerId: String) { listeners.values.forEach { list -> list.removeAll { it.pagerId == pagerId } } }

    fun post(eventName: String, data: JSONObject) {
        listeners[eventName]?.toList()?.forEach { l -> PagerManager.runInPage(l.pagerId) { l.callback(data) } }
    }
}

class NotifyModule : Module() {
    override fun moduleName() = "KRNotifyModule"

    /** Returns the id that [removeNotify] takes. */
    fun addNotify(eventName: String, keepAlive: Boolean, callback: (JSONObject) -> Unit): String =
        NotifyCenter.add(eventName, pagerId, callback)

    fun removeNotify(eventName: String, callbackRef: String) { NotifyCenter.remove(eventName, callbackRef) }

    fun postNotify(eventName: String, data: JSONObject) { NotifyCenter.post(eventName, data) }
}

class NetworkResponse(val statusCode: Int)

/** Real HTTP off the main thread through the thread adapter; the answer is posted back to the main thread. */
class NetworkModule : Module() {
    override fun moduleName() = "KRNetworkModule"

    /**
     * This stub sends the request itself with HttpURLConnection on a worker thread. KuiklyUI's
     * Kotlin-side module is common code and passes the request to the native network module
     * instead.
     */
    fun httpRequest(
        url: String,
        isPost: Boolean,
        param: JSONObject,
        headers: JSONObject?,
        cookie: String?,
        timeout: Int,
        responseCallback: (data: JSONObject, success: Boolean, errorMsg: String, response: NetworkResponse) -> Unit,
    ) {
        val pagerId = pagerId
        val main = Handler(Looper.getMainLooper())
        pending.incrementAndGet()
        val task = {
            var status = 0
            val result = runCatching {
                val query = param.keys().asSequence().joinToString("&") { "$it=" + URLEncoder.encode(param.opt(it).toString(), "UTF-8") }
                val target = if (isPost || query.isEmpty()) url else "$url?$query"
                val conn = URL(target).openConnection() as HttpURLConnection
                conn.connectTimeout = timeout
                conn.readTimeout = timeout
                conn.requestMethod = if (isPost) "POST" else "GET"
                headers?.keys()?.forEach { conn.setRequestProperty(it, headers.optString(it)) }
                cookie?.let { conn.setRequestProperty("Cookie", it) }
                if (isPost) {
                    conn.doOutput = true
                    conn.outputStream.use { it.write(param.toString().toByteArray()) }
                }
                status = conn.responseCode
                val stream = if (status < 400) conn.inputStream else conn.errorStream
                val text = stream?.bufferedReader()?.use { it.readText() } ?: ""
                if (status !in 200..299) throw IllegalStateException("HTTP $status")
                JSONObject(text)
            }
            main.post {
                pending.decrementAndGet()
                PagerManager.runInPage(pagerId) {
                    val error = result.exceptionOrNull()?.let { it.message ?: it.toString() } ?: ""
                    responseCallback(result.getOrNull() ?: JSONObject(), result.isSuccess, error, NetworkResponse(status))
                }
            }
            Unit
        }
        KuiklyRenderAdapterManager.krThreadAdapter?.executeOnSubThread(task) ?: Thread(task).start()
    }

    companion object {
        /** Requests sent and not yet answered on the main thread. */
        val pending = AtomicInteger()
    }
}

class SharedPreferencesModule : Module() {
    override fun moduleName() = "KRSharedPreferencesModule"

    /**
     * The stub reads and writes Android SharedPreferences directly from the Kotlin side, while in
     * KuiklyUI these calls go through the native shared preferences module.
     */
    private val prefs get() = context.applicationContext.getSharedPreferences("kuikly_shared_preferences", Context.MODE_PRIVATE)

    fun getString(key: String): String = prefs.getString(key, "") ?: ""
    fun setString(key: String, value: String) { prefs.edit().putString(key, value).apply() }
    fun getInt(key: String): Int? = if (prefs.contains(key)) runCatching { prefs.getInt(key, 0) }.getOrNull() else null
    fun setInt(key: String, value: Int) { prefs.edit().putInt(key, value).apply() }
    fun setObject(key: String, value: JSONObject?) { setString(key, value?.toString() ?: "") }

    @Throws(JSONException::class)
    fun getObject(key: String): JSONObject = JSONObject(getString(key))
}
