/*
 * Sends login and password-change requests to the backend through the shared API invoker. The
 * top-level login helpers check their inputs, wrap the credentials in AccessLoginParams with a
 * claim type, and call invokeLogin. They then hand the result to wrapperAccess, which stores the
 * session as the current access and emits a login event. Nothing is stored or emitted when login
 * fails.
 */
package cn.calviria.core.access

import cn.calviria.core.AkCore
import cn.calviria.core.events.CoreEventBus
import cn.calviria.core.network.AkApiFactory
import cn.calviria.core.network.AkBaseApi
import com.tencent.kuikly.core.nvi.serialization.json.JSONObject

class AccessApi : AkBaseApi {

    /**
     * Posts the serialized params to the configured login URI and parses the response data with
     * AkAccess.fromJson only when the response reports success; an unsuccessful response yields
     * null rather than an exception. The result is not stored here, so callers go through
     * wrapperAccess for that.
     */
    suspend fun invokeLogin(params: AccessLoginParams): AkAccess? {
        val resp = AkApiFactory.getApiInvoker().invokePost(AkCore.akCoreConfig.getLoginUri(), params.toJson(), JSONObject())
        return if(resp.isSuccess) {
            AkAccess.fromJson(resp.requireData())
        } else {
            null
        }
    }

    suspend fun modifyPwd(
        oldPwd:String? = null,
        newPwd:String,
        confirmPwd: String? = null,
        phone: String? = null,
        smsCode: String? = null
    ): Boolean {
        // Only non-null optional arguments become keys, so the request carries either the
        // old-password fields or the phone and SMS fields, whichever the caller passed; newPwd is
        // always sent.
        val body = JSONObject()
        oldPwd?.let { body.put("oldPwd", it) }
        body.put("newPwd",newPwd)
        confirmPwd?.let { body.put("confirmPwd", it) }
        phone?.let { body.put("phone", it) }
        smsCode?.let { body.put("smsCode", it) }

        val resp = AkApiFactory.getApiInvoker().invokePost("/access/modify/pwd",body, JSONObject())
        // The result is only the success flag; the stored access is left unchanged either way.
        return resp.isSuccess
    }
}

suspend fun coreLoginWithSms(phone: String, smsCode: String): AkAccess? {
    // A blank phone or code throws IllegalArgumentException before any request is made.
    require(phone.isNotBlank()) { "手机号码不能为空" }
    require(smsCode.isNotBlank()) { "验证码不能为空" }
    val loginParams = AccessLoginParams(AkAccessClaimType.CustomerSmsCode, JSONObject().apply {
        put("phone", phone)
        put("code", smsCode)
    })
    return wrapperAccess(AccessApi().invokeLogin(loginParams))
}

suspend fun coreLoginWithAccount(account: String, password: String): AkAccess? {
    require(account.isNotBlank()) { "帐号不能为空" }
    require(password.isNotBlank()) { "密码不能为空" }
    // Credentials sit under the "params" key of the login body, next to the claim type name.
    return wrapperAccess(AccessApi().invokeLogin(AccessLoginParams(AkAccessClaimType.CustomerAccount, JSONObject().apply {
        put("account", account)
        put("password", password)
    })))
}

fun wrapperAccess(access: AkAccess?):AkAccess? {
    // A null result passes through with no side effects. The access is stored before the login
    // event fires, so listeners that read the current access already see the new one.
    if(access != null) {
        setCurrentAccess(access)
        CoreEventBus.emitLogin(access.toJson())
    }
    return access
}
