@file:JvmName("SmsApiKt")

package cn.calviria.core.sms

import cn.calviria.core.access.AkAccessClaimType

suspend fun coreSendSms(
    phone: String,
    group: String? = null,
    code: String? = null,
    claimType: AkAccessClaimType? = null
) {
    // The success flag is dropped, so callers cannot tell whether sending failed.
    SmsApi().invokeSendSms(AkSmsParams(phone, group, code, claimType))
}
