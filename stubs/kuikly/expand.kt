// Stand-in for KuiklyUI's render view delegator: creates the page registered under a name, puts its views in
// the activity's container and drives it with the activity's lifecycle.
package com.tencent.kuikly.core.render.android.expand

import android.view.ViewGroup
import com.tencent.kuikly.core.manager.PagerManager
import com.tencent.kuikly.core.pager.Pager
import com.tencent.kuikly.core.pager.kuiklyPages
import com.tencent.kuikly.core.render.android.IKuiklyRenderExport
import com.tencent.kuikly.core.render.android.adapter.KuiklyRenderAdapterManager
import com.tencent.kuikly.core.render.android.export.KuiklyRenderBaseModule
import org.json.JSONObject

interface KuiklyRenderViewBaseDelegatorDelegate {
    /** Lets the activity export its native modules by name. */
    fun registerExternalModule(kuiklyRenderExport: IKuiklyRenderExport) {}
}

class KuiklyRenderViewBaseDelegator(private val delegate: KuiklyRenderViewBaseDelegatorDelegate) {
    private var pager: Pager? = null

    fun onAttach(container: ViewGroup, contextCode: String, pageName: String, pageData: Map<String, Any>) {
        val creator = kuiklyPages[pageName] ?: throw IllegalArgumentException("no page is registered as $pageName")
        val exports = HashMap<String, () -> KuiklyRenderBaseModule>()
        delegate.registerExternalModule(object : IKuiklyRenderExport {
            override fun moduleExport(moduleName: String, creator: () -> KuiklyRenderBaseModule) { exports[moduleName] = creator }
        })
        val page = creator()
        pager = page
        page.krAttach(container.context, JSONObject(pageData), exports)
        container.addView(page.krRender, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        KuiklyRenderAdapterManager.krLogAdapter?.i("KuiklyRender", "page $pageName shown as ${page.pagerId}")
    }

    fun onResume() { pager?.let { PagerManager.resume(it) } }

    /**
     * Does nothing in this stub, so pages hear of resuming but never of pausing, unlike KuiklyUI.
     */
    fun onPause() {}

    fun onDetach() {
        pager?.let { PagerManager.remove(it) }
        pager = null
    }
}
