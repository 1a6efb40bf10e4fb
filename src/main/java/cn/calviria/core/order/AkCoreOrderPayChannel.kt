/*
 * Holds a pay type plus an optional sub-type and trade type, and converts them to and from a JSON
 * object keyed by enum names.
 */
package cn.calviria.core.order

import cn.calviria.core.utils.optStringOrNull
import com.tencent.kuikly.core.nvi.serialization.json.JSONObject

data class AkCoreOrderPayChannel(
    val payType: AkCorePayType,
    val subPayType: AkCoreSubPayType? = null,
    val tradeType: AkCorePayTradeType? = null
) {
    fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("payType", payType.name)
        // Optional fields that are unset are left out rather than written as null, so fromJson
        // reads them back as null.
        if (subPayType != null) {
            json.put("subPayType", subPayType.name)
        }
        if (tradeType != null) {
            json.put("tradeType", tradeType.name)
        }
        return json
    }

    companion object {
        fun fromJson(json: JSONObject?): AkCoreOrderPayChannel? {
            if (json == null) return null
            // A missing or unrecognised payType rejects the whole object, but an unknown
            // subPayType or tradeType just becomes null.
            val payType = AkCorePayType.fromString(json.optStringOrNull("payType")) ?: return null
            val subPayType = AkCoreSubPayType.fromString(json.optStringOrNull("subPayType"))
            val tradeType = AkCorePayTradeType.fromString(json.optStringOrNull("tradeType"))
            return AkCoreOrderPayChannel(payType, subPayType, tradeType)
        }
    }
}
