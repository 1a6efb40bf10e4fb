/*
 * Carries a WeChat user's unionid and openid and converts them between JSON and this class in both
 * directions.
 */
package cn.calviria.core.order

import cn.calviria.core.utils.optStringOrNull
import com.tencent.kuikly.core.nvi.serialization.json.JSONObject

data class AkWxIndentUser(
    val unionid: String? = null,
    val openid: String? = null
) {
    companion object {
        fun fromJson(json: JSONObject?): AkWxIndentUser? {
            // A null JSON object gives null rather than a user with empty fields.
            json ?: return null
            return AkWxIndentUser(
                unionid = json.optStringOrNull("unionid"),
                openid = json.optStringOrNull("openid")
            )
        }
    }
    fun toJson(): JSONObject {
        // Writes only non-null fields, under the same keys that fromJson reads.
        val json = JSONObject()
        unionid?.let { json.put("unionid", it) }
        openid?.let { json.put("openid", it) }
        return json
    }
}
