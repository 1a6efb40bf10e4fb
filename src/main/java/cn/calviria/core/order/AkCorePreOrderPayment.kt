/*
 * Builds a pre-order payment record from a JSON object. The nested channel and userInfo objects
 * are handed to their own fromJson parsers, and the other fields are read directly from the
 * object.
 */
package cn.calviria.core.order

import cn.calviria.core.utils.optStringOrNull
import com.tencent.kuikly.core.nvi.serialization.json.JSONObject

data class AkCorePreOrderPayment(
    val channel: AkCoreOrderPayChannel?,
    val orderNo: String,
    val seqNo: String?,
    val userInfo: AkCoreOrderPayUserInfo?,
    val orderContent: JSONObject?,
    val orderPrice: Long,
    val timeExpire: String?,
) {
    companion object {
        fun fromJson(json: JSONObject?): AkCorePreOrderPayment? {
            json ?: return null
            // Keys mix camelCase and snake_case (order_content, order_price). A missing orderNo
            // becomes an empty string and a missing order_price becomes 0, so neither field is
            // ever null.
            return AkCorePreOrderPayment(
                channel = AkCoreOrderPayChannel.fromJson(json.optJSONObject("channel")),
                orderNo = json.optString("orderNo", ""),
                seqNo = json.optStringOrNull("seqNo"),
                userInfo = AkCoreOrderPayUserInfo.fromJson(json.optJSONObject("userInfo")),
                orderContent = json.optJSONObject("order_content"),
                orderPrice = json.optLong("order_price", 0),
                timeExpire = json.optStringOrNull("timeExpire"),
            )
        }
    }
}
