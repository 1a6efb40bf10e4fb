/*
 * Render-side payment handler that rejects every method name: each call replies through the
 * callback with code -1 and an unavailable message, then returns null.
 */
package cn.calviria.app.aadv.module

import com.tencent.kuikly.core.render.android.export.KuiklyRenderBaseModule
import com.tencent.kuikly.core.render.android.export.KuiklyRenderCallback

class NativePayModule : KuiklyRenderBaseModule() {

    companion object {
        const val MODULE_NAME = "NativePayModule"
    }

    override fun call(method: String, params: String?, callback: KuiklyRenderCallback?): Any? {
        return when (method) {
            else -> {
                callback?.invoke(mapOf("code" to -1, "message" to "一期暂未开放支付"))
                null
            }
        }
    }
}
