/*
 * Page-side payment module implementing AkPayModule by forwarding to the native NativePayModule.
 * Both payment calls wrap their single argument in a JSON object and send it to native, and the
 * reply is unpacked into the caller's callback. The install check is a synchronous query.
 */
package cn.calviria.app.aadv.modules

import cn.calviria.core.pay.AkPayModule
import com.tencent.kuikly.core.nvi.serialization.json.JSONObject

/**
 * 原生支付模块
 */
class NativePayModule : com.tencent.kuikly.core.module.Module(), AkPayModule {

    companion object {
        const val MODULE_NAME = "NativePayModule"
    }

    override fun moduleName(): String = MODULE_NAME

    /**
     * 用订单串调起支付宝支付
     */
    override fun alipay(
        orderInfo: String,
        callback: (code: Int, resultStatus: String, memo: String) -> Unit
    ) {
        val params = JSONObject().also { it.put("orderInfo", orderInfo) }
        toNative(
            false, "alipay", params.toString(),
            { returnValue ->
                if (returnValue == null) callback(-1, "", "支付回调为空")
                else callback(
                    returnValue.optInt("code", -1),
                    returnValue.optString("resultStatus", ""),
                    returnValue.optString("memo", "")
                )
            },
            false,
        )
    }

    /**
     * 用支付二维码链接发起支付宝支付
     */
    override fun payWithAlipay(
        qrCodeUrl: String,
        callback: (code: Int, message: String) -> Unit
    ) {
        val params = JSONObject().also { it.put("qrCodeUrl", qrCodeUrl) }
        toNative(
            false, "payWithAlipay", params.toString(),
            { returnValue ->
                if (returnValue == null) callback(-1, "支付回调为空")
                else callback(
                    returnValue.optInt("code", -1),
                    returnValue.optString("message", "")
                )
            },
            false,
        )
    }

    /**
     * 检查是否安装了支付宝
     */
    override fun isAlipayInstalled(): Boolean {
        // Sends null params, and only an exact true or false reply parses, so anything else gives
        // false.
        return syncToNativeMethod("isAlipayInstalled", null as JSONObject?, null).toString().toBooleanStrictOrNull() ?: false
    }
}
