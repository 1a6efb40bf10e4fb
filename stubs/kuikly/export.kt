// Stand-in for KuiklyUI's native module base: Kotlin-side modules of the same name call it.
package com.tencent.kuikly.core.render.android.export

import android.content.Context

typealias KuiklyRenderCallback = (result: Any?) -> Unit

abstract class KuiklyRenderBaseModule {
    /** The activity that shows the page. */
    var context: Context? = null

    open fun call(method: String, params: String?, callback: KuiklyRenderCallback?): Any? = null
}
