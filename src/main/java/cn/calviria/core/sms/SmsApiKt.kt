@file:JvmName("SmsApiKt")

package cn.calviria.core.sms

import cn.calviria.core.access.AkAccessClaimType

suspend fun coreSendSms(
    phone: String,
    group: String? = null,
    code: String? = null,
    claimType: AkAccessClaimType? = null
): Boolean {
    // false when the request fails or the server answers with a failure.
    return SmsApi().invokeSendSms(AkSmsParams(phone, group, code, claimType))
}
