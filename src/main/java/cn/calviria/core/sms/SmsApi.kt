/*
 * Sends an SMS code request. coreSendSms packs its arguments into AkSmsParams, and SmsApi posts
 * their JSON to /sms/send through the invoker from AkApiFactory, then reads a boolean from a
 * successful response.
 */
package cn.calviria.core.sms

import cn.calviria.core.access.AkAccessClaimType
import cn.calviria.core.network.AkApiFactory
import cn.calviria.core.network.AkApiInvoker
import cn.calviria.core.network.AkBaseApi

import com.tencent.kuikly.core.nvi.serialization.json.JSONObject

/**
 * 短信接口（私有，对外暴露 [coreSendSms]）
 *
 * 端上负责：phone + group + code 的构造。
 */
internal class SmsApi : AkBaseApi {

    /**
     * 发送验证码，请求失败时返回 false
     */
    suspend fun invokeSendSms(params: AkSmsParams): Boolean {
        val apiInvoker: AkApiInvoker = AkApiFactory.getApiInvoker()
        val response = apiInvoker.invokePost(
            "/sms/send",
            params.toJson(),
            JSONObject()
        )
        // A failed response returns false without reading its body, so callers cannot tell a
        // failed request from a server refusal.
        if (response.isSuccess) {
            return response.getBoolean()
        }
        return false
    }
}

suspend fun coreSendSms(
    phone: String,
    group: String? = null,
    code: String? = null,
    claimType: AkAccessClaimType? = null
): Boolean {
    // false when the request fails or the server answers with a failure.
    return SmsApi().invokeSendSms(AkSmsParams(phone, group, code, claimType))
}
