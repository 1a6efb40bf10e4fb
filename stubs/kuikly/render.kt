// Stand-in for KuiklyUI's Android render side: the export hook for native modules and the render context.
package com.tencent.kuikly.core.render.android

import com.tencent.kuikly.core.render.android.export.KuiklyRenderBaseModule

interface IKuiklyRenderExport {
    fun moduleExport(moduleName: String, creator: () -> KuiklyRenderBaseModule)
}

interface KuiklyRenderViewContext
