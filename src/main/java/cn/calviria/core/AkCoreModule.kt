/*
 * Bridges to a native module named AkCoreModule. logDebug formats the tag and message as "[tag]
 * msg" under a content key and sends it to the native log method without a callback.
 */
package cn.calviria.core

import com.tencent.kuikly.core.module.Module
import com.tencent.kuikly.core.nvi.serialization.json.JSONObject

class AkCoreModule : Module() {
    override fun moduleName(): String {
        return MODULE_NAME
    }

    fun logDebug(tag: String, msg: String) {
        val params = JSONObject()
        params.put("content", "[$tag] $msg")
        callNativeMethod(LOG, params, null)
    }
    
    private fun callNativeMethod(
        methodName: String, data: JSONObject?, callbackFn: ((JSONObject) -> Unit)?
    ) {
        toNative(false, methodName, data?.toString(), callbackFn, false)
    }

    companion object {
        const val MODULE_NAME = "AkCoreModule"
        const val LOG = "log"
    }
}
