/*
 * Bundles a pre-order request and flattens it into one JSON object, nesting the channel and payer
 * through their own toJson methods.
 */
package cn.calviria.core.order

import com.tencent.kuikly.core.nvi.serialization.json.JSONObject

data class AkCorePreOrderParams(
    val reqId: String,
    val group: String,
    val channel: AkCoreOrderPayChannel,
    val content: JSONObject? = null,
    val totalPrice: Long? = null,
    val orderNums: Int? = null,
    val attach: JSONObject? = null,
    var payUser: AkCoreOrderPayUserInfo? = null,
    val spuId: String? = null,
    val skuId: String? = null,
    val orderNo: String? = null
) {
    fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("reqId", reqId)
        json.put("group", group)
        json.put("channel", channel.toJson())
        // totalPrice and orderNums are always written, as 0 and 1 when unset, so a request built
        // with only reqId, group and channel still sends a zero price and one order.
        json.put("totalPrice", totalPrice ?: 0L)
        json.put("orderNums", orderNums ?: 1)
        if (content != null) json.put("content", content)
        if (attach != null) json.put("attach", attach)
        if (payUser != null) json.put("payUser", payUser!!.toJson())
        if (spuId != null) json.put("spuId", spuId)
        if (skuId != null) json.put("skuId", skuId)
        // This key is written in snake case as order_no, unlike the camelCase keys above.
        if (orderNo != null) json.put("order_no", orderNo)
        return json
    }
}
