/*
 * Holds optional payer identifiers and a nested AkWxIndentUser, and writes only the non-null
 * fields to a JSON object.
 */
package cn.calviria.core.order

import cn.calviria.core.utils.optStringOrNull
import com.tencent.kuikly.core.nvi.serialization.json.JSONObject

data class AkCoreOrderPayUserInfo(
    var cid: String? = null,
    var eid: String? = null,
    val wxUser: AkWxIndentUser? = null
) {
    fun toJson(): JSONObject {
        val json = JSONObject()
        if (cid != null) json.put("cid", cid!!)
        if (eid != null) json.put("eid", eid!!)
        if (wxUser != null) json.put("wxUser", wxUser.toJson())
        return json
    }

    companion object {
        /**
         * A null object gives null, but any other object, even an empty one, yields an instance
         * whose fields may all be null; wxUser is delegated to AkWxIndentUser.fromJson.
         */
        fun fromJson(json: JSONObject?): AkCoreOrderPayUserInfo? {
            if (json == null) return null
            return AkCoreOrderPayUserInfo(
                json.optStringOrNull("cid"),
                json.optStringOrNull("eid"),
                AkWxIndentUser.fromJson(json.optJSONObject("wxUser"))
            )
        }
    }
}
