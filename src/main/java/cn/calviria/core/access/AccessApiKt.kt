@file:JvmName("AccessApiKt")

package cn.calviria.core.access

import cn.calviria.core.events.CoreEventBus
import com.tencent.kuikly.core.nvi.serialization.json.JSONObject

suspend fun coreLoginWithSms(phone: String, smsCode: String): AkAccess? {
    // Blank input throws IllegalArgumentException before any request is made.
    require(phone.isNotBlank()) { "手机号码不能为空" }
    require(smsCode.isNotBlank()) { "验证码不能为空" }
    val loginParams = AccessLoginParams(AkAccessClaimType.CustomerSmsCode, JSONObject().apply {
        put("phone", phone)
        put("code", smsCode)
    })
    var access = AccessApi().invokeLogin(loginParams)
    access = wrapperAccess(access)
    return access
}

suspend fun coreLoginWithAccount(account: String, password: String): AkAccess? {
    require(account.isNotBlank()) { "帐号不能为空" }
    require(password.isNotBlank()) { "密码不能为空" }
    var access = AccessApi().invokeLogin(AccessLoginParams(AkAccessClaimType.CustomerAccount, JSONObject().apply {
        put("account", account)
        put("password", password)
    }))
    access = wrapperAccess(access)
    return access
}

/**
 * The access is stored before the login event is emitted, so a listener calling getCurrentAccess
 * already sees it. A null access passes through with no side effects.
 */
fun wrapperAccess(access: AkAccess?):AkAccess? {
    if(access != null) {
        setCurrentAccess(access)
        CoreEventBus.emitLogin(access.toJson())
    }
    return access
}
