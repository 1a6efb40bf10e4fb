/*
 * Holds the fields of an SMS request and builds the JSON body from them, writing only the fields
 * that are set.
 */
package cn.calviria.core.sms

import cn.calviria.core.access.AkAccessClaimType

import com.tencent.kuikly.core.nvi.serialization.json.JSONObject

data class AkSmsParams(
    val phone: String,
    val group: String? = null,
    val code: String? = null,
    val claimType: AkAccessClaimType? = null
) {
    fun toJson(): JSONObject {
        return JSONObject().apply {
            put("phone", phone)
            group?.let { put("group", it) }
            code?.let { put("code", it) }
            // The enum constant's name is sent, so renaming a constant changes the wire value.
            claimType?.let { put("claim_type", it.name) }
        }
    }
}
