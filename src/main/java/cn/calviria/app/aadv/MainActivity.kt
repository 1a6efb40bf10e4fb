/*
 * Hosts one Kuikly page in an activity: the page name and a flat map of page data come from intent
 * extras, and a render delegator attaches the Kuikly view inside the layout's container. Destroy,
 * pause and resume are forwarded to that delegator, so onCreate must build it before any of them
 * run. Adapter setup runs in the companion initializer, before any instance exists, and
 * registerExternalModule adds two native modules by name. The start function builds the matching
 * intent, sending page data as a JSON string.
 */
package cn.calviria.app.aadv

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity

import cn.calviria.app.aadv.adapter.initKuiklyAdapter
import cn.calviria.app.aadv.module.NativeEnvModule
import cn.calviria.app.aadv.module.NativePayModule

import com.tencent.kuikly.core.render.android.IKuiklyRenderExport
import com.tencent.kuikly.core.render.android.expand.KuiklyRenderViewBaseDelegator
import com.tencent.kuikly.core.render.android.expand.KuiklyRenderViewBaseDelegatorDelegate

import org.json.JSONObject

/**
 * KuiklyUI 主 Activity，托管 Kuikly 页面。
 * 实现 KuiklyRenderViewBaseDelegatorDelegate 使用 KuiklyRenderViewBaseDelegator 来创建 KuiklyRenderView
 */
class MainActivity : AppCompatActivity(), KuiklyRenderViewBaseDelegatorDelegate {

    /**
     * Kuikly 渲染器，内部使用 KuiklyRenderView 来渲染 Kotlin UI 内容
     * 负责 KuiklyRenderView 的创建，添加，以及与 MainActivity 的生命周期绑定等
     */
    private lateinit var delegator: KuiklyRenderViewBaseDelegator

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hr)
        // 输入法弹出时调整布局
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        // 沉浸式状态栏
        window?.statusBarColor = Color.TRANSPARENT
        // Lets page content draw beneath the transparent status bar while keeping the layout
        // insets stable.
        window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        // Assigned here because the lateinit field is read by onPause, onResume and onDestroy,
        // which would throw if it were still unset.
        delegator = KuiklyRenderViewBaseDelegator(this)
        val pageName = getPageName()
        val pageData = createPageData()
        // KuiklyRenderView 的创建以及绑定到根视图中
        val kuiklyRenderViewContainer = findViewById<ViewGroup>(R.id.hr_container)
        delegator.onAttach(kuiklyRenderViewContainer, "", pageName, pageData)
    }

    override fun onDestroy() {
        super.onDestroy()
        delegator.onDetach()
    }

    override fun onPause() {
        super.onPause()
        delegator.onPause()
    }

    override fun onResume() {
        super.onResume()
        delegator.onResume()
    }

    override fun registerExternalModule(kuiklyRenderExport: IKuiklyRenderExport) {
        super.registerExternalModule(kuiklyRenderExport)
        // 业务侧自定义的扩展模块注册
        kuiklyRenderExport.moduleExport(NativeEnvModule.MODULE_NAME) {
            NativeEnvModule()
        }
        kuiklyRenderExport.moduleExport(NativePayModule.MODULE_NAME) {
            NativePayModule()
        }
    }

    /**
     * A missing or empty extra falls back to the page named main; for example, pageName "" routes
     * to main.
     */
    private fun getPageName(): String {
        val routePageName = intent
                .getStringExtra(KEY_PAGE_NAME)
                ?.takeIf { it.isNotEmpty() }
        return routePageName ?: "main"
    }

    /**
     * Copies each top-level JSON key into the map, so nested objects stay JSONObject values. A
     * malformed string is swallowed by runCatching and yields an empty map.
     */
    private fun createPageData(): Map<String, Any> {
        val pageData = mutableMapOf<String, Any>()
        intent.getStringExtra(KEY_PAGE_DATA)?.let { pageDataJson ->
            runCatching {
                val pageJson = JSONObject(pageDataJson)
                val keys = pageJson.keys()
                while (keys.hasNext()) {
                    val key = keys.next()
                    // The map holds only non-null values, so a null from opt is replaced with an
                    // empty string.
                    pageData[key] = pageJson.opt(key) ?: ""
                }
            }
        }
        return pageData
    }

    companion object {
        private const val KEY_PAGE_NAME = "pageName"
        private const val KEY_PAGE_DATA = "pageData"

        init {
            // 初始化 Kuikly 适配器
            initKuiklyAdapter()
        }

        /**
         * Page data travels as a JSON string, and createPageData in the new activity rebuilds it
         * into a map.
         */
        fun start(context: Context, pageName: String, pageData: JSONObject) {
            context.startActivity(Intent(context, MainActivity::class.java).apply {
                putExtra(KEY_PAGE_NAME, pageName)
                putExtra(KEY_PAGE_DATA, pageData.toString())
            })
        }
    }
}
