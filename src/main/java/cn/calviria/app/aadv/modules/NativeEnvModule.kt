/*
 * Page-side proxy that asks the native NativeEnvModule, synchronously and with empty params, for
 * environment flags.
 */
package cn.calviria.app.aadv.modules

import com.tencent.kuikly.core.module.Module
import com.tencent.kuikly.core.nvi.serialization.json.JSONObject

/**
 * 环境能力：Debug / MiniApp / OHOS
 */
class NativeEnvModule : Module() {

    companion object {
        const val MODULE_NAME = "NativeEnvModule"
    }

    override fun moduleName(): String = MODULE_NAME

    /** 同步查询 native 端是否为 debug 环境 */
    fun isDebug(): Boolean {
        // Only the exact text true or false parses, and anything else, including a null reply,
        // becomes false.
        return syncToNativeMethod("isDebug", JSONObject(), null).toString().toBooleanStrictOrNull() ?: false
    }

    fun isMiniApp(): Boolean {
        return syncToNativeMethod("isMiniApp", JSONObject(), null).toString().toBooleanStrictOrNull() ?: false
    }

    fun isOhos(): Boolean {
        return syncToNativeMethod("isOhos", JSONObject(), null).toString().toBooleanStrictOrNull() ?: false
    }
}
