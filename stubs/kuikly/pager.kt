// Stand-in for KuiklyUI's Pager: the root of one page, its data, its modules and its lifecycle.
package com.tencent.kuikly.core.pager

import android.content.Context
import android.widget.FrameLayout
import com.tencent.kuikly.core.base.ComposeAttr
import com.tencent.kuikly.core.base.ComposeEvent
import com.tencent.kuikly.core.base.ComposeView
import com.tencent.kuikly.core.manager.PagerManager
import com.tencent.kuikly.core.module.Module
import com.tencent.kuikly.core.module.NetworkModule
import com.tencent.kuikly.core.module.NotifyModule
import com.tencent.kuikly.core.module.RouterModule
import com.tencent.kuikly.core.module.SharedPreferencesModule
import com.tencent.kuikly.core.nvi.serialization.json.JSONObject
import com.tencent.kuikly.core.reactive.handler.Tracker
import com.tencent.kuikly.core.render.android.export.KuiklyRenderBaseModule

class PagerData(val params: JSONObject, val statusBarHeight: Float, val pageViewWidth: Float, val pageViewHeight: Float)

abstract class Pager : ComposeView<ComposeAttr, ComposeEvent>() {
    internal lateinit var krData: PagerData
    private val krModules = HashMap<String, Module>()
    private var krExports: Map<String, () -> KuiklyRenderBaseModule> = emptyMap()
    private val krNatives = HashMap<String, KuiklyRenderBaseModule>()

    override fun createAttr() = ComposeAttr()
    override fun createEvent() = ComposeEvent()

    open fun created() {}

    /** Called on first show and on each resume. */
    open fun pageDidAppear() {}

    /** The page's own Kotlin-side modules, by the name that acquireModule asks for. */
    open fun createExternalModules(): Map<String, Module>? = null

    @Suppress("UNCHECKED_CAST")
    fun <T : Module> acquireModule(name: String): T =
        (krModules[name] ?: throw IllegalStateException("module $name is not registered on this page")) as T

    internal fun krNative(name: String): KuiklyRenderBaseModule? = krNatives[name]
        ?: krExports[name]?.invoke()?.also { it.context = krRender.context; krNatives[name] = it }

    internal fun krAttach(context: Context, params: JSONObject, exports: Map<String, () -> KuiklyRenderBaseModule>) {
        pagerId = "page-${++count}"
        val metrics = context.resources.displayMetrics
        val bar = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        // The stub measures the status bar and screen from Android resources itself, while in
        // KuiklyUI the pager receives these values from the native render side.
        val barHeight = if (bar > 0) context.resources.getDimensionPixelSize(bar) / metrics.density else 0f
        krData = PagerData(params, barHeight, metrics.widthPixels / metrics.density, metrics.heightPixels / metrics.density)
        krExports = exports
        // Only these four built-in modules are registered here, but KuiklyUI's pager registers
        // more built-in modules than these.
        val builtIn = listOf(RouterModule(), NotifyModule(), NetworkModule(), SharedPreferencesModule())
        krModules.putAll(builtIn.associateBy { it.moduleName() })
        createExternalModules()?.let { krModules.putAll(it) }
        krModules.values.forEach { it.pagerId = pagerId }
        krRender = FrameLayout(context)
        PagerManager.add(this)
        PagerManager.runInPage(pagerId, report = false) {
            created()
            Tracker.untracked { body()(this) }
        }
    }

    private companion object {
        var count = 0
    }
}
