/*
 * Android render-side handler that answers environment queries from the Kuikly page by method name
 * and can open a URL with an external app. Flags and channel values are fixed constants, while
 * version data comes from the package manager, with failures folded into empty or zero defaults.
 * Unknown method names reply through the callback with code -1 rather than throwing.
 */
package cn.calviria.app.aadv.module

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import com.tencent.kuikly.core.render.android.export.KuiklyRenderBaseModule
import com.tencent.kuikly.core.render.android.export.KuiklyRenderCallback
import org.json.JSONObject

class NativeEnvModule : KuiklyRenderBaseModule() {

    companion object {
        const val MODULE_NAME = "NativeEnvModule"
    }

    override fun call(method: String, params: String?, callback: KuiklyRenderCallback?): Any? {
        return when (method) {
            "isDebug" -> false
            "isOhos" -> false
            "isMiniApp" -> false
            "buildChannel" -> ""
            "channel" -> ""
            "appVersion" -> {
                val ctx: Context? = context
                // Any exception, such as a missing package entry, yields an empty string.
                runCatching {
                    val info = ctx?.packageManager?.getPackageInfo(ctx.packageName, 0)
                    info?.versionName ?: ""
                }.getOrDefault("")
            }
            "versionCode" -> {
                val ctx: Context? = context
                runCatching {
                    val info = ctx?.packageManager?.getPackageInfo(ctx.packageName, 0)
                    // The Long version code is narrowed to Int, keeping only its lower 32 bits.
                    info?.longVersionCode?.toInt() ?: 0
                }.getOrDefault(0)
            }
            "packageName" -> {
                context?.packageName ?: ""
            }
            "osVersion" -> {
                Build.VERSION.RELEASE ?: ""
            }
            "openUrl" -> {
                val url = runCatching {
                    // Null or malformed params fall back to an empty url, so nothing is launched.
                    val json = JSONObject(params ?: "{}")
                    json.optString("url")
                }.getOrDefault("")
                if (url.isNotEmpty()) {
                    runCatching {
                        val ctx: Context? = context
                        if (ctx != null) {
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                            ctx.startActivity(intent)
                        }
                    }
                }
                // Returns true whether or not an activity was started.
                true
            }
            else -> {
                callback?.invoke(mapOf("code" to -1, "message" to "方法不存在"))
            }
        }
    }
}
