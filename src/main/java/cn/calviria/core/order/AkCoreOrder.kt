/*
 * Turns a JSON order record with snake_case keys into a typed order value. The companion's
 * fromJson reads each key into one field and keeps the source object in origJson, so keys without
 * a field of their own can still be read. Scalar strings go through optStringOrNull, nested
 * objects through optJSONObject, and the sub-number array and the numeric fields get the special
 * handling noted below.
 */
package cn.calviria.core.order

import cn.calviria.core.utils.optStringOrNull
import com.tencent.kuikly.core.nvi.serialization.json.JSONObject

/**
 * Only outOrderNo and origJson are non-null. Every other field may be null when its key is absent
 * from the source.
 */
data class AkCoreOrder(
    val outOrderNo: String,
    val outSubNos: List<String>?,
    val payOrderNo: String?,
    val paySubOrderNo: String?,
    val payType: String?,
    val paySubType: String?,
    val tradeType: String?,
    val payGroup: String?,
    val payStatus: String?,
    val payExtStatus: String?,
    val extraData: JSONObject?,
    val createTime: String?,
    val updateTime: String?,
    val payTime: String?,
    val payExpireTime: String?,
    val cId: String?,
    val eId: String?,
    val orderBody: String?,
    val orderPrice: Long?,
    val orderGroup: String?,
    val orderNum: Int?,
    val orderContent: JSONObject?,
    val orderPlatform: String?,
    val orderStatus: String?,
    val orderPlatformFlag: String?,
    val orderGid: String?,
    val prePayId: String?,
    val trakingNo: String?,
    val trakingInfo: JSONObject?,
    val origJson: JSONObject
) {
    companion object {
        /**
         * Returns null only when the input is null. Any non-null object yields an order, even one
         * with none of the expected keys.
         */
        fun fromJson(json: JSONObject?): AkCoreOrder? {
            if (json == null) return null
            // Blank entries are dropped. If nothing remains, the result is null rather than an
            // empty list. For example, ["A","","B"] gives [A, B], while ["", " "] or [] gives
            // null.
            val subNosArray = json.optJSONArray("out_sub_nos")
            val outSubNos: List<String>? = if (subNosArray != null) {
                val list = mutableListOf<String>()
                for (i in 0 until subNosArray.length()) {
                    // The "" default makes an unreadable slot count as blank, so the check below
                    // skips it.
                    val s = subNosArray.optString(i, "")
                    if (!s.isNullOrBlank()) list.add(s)
                }
                if (list.isNotEmpty()) list else null
            } else {
                null
            }
            // outOrderNo falls back to "" when its key is missing. order_price and order_num are
            // tested with has(), so a missing key gives null. A key that is present but not
            // readable as a number gives the 0 default instead.
            return AkCoreOrder(
                outOrderNo = json.optString("out_order_no", ""),
                outSubNos = outSubNos,
                payOrderNo = json.optStringOrNull("pay_order_no"),
                paySubOrderNo = json.optStringOrNull("pay_sub_order_no"),
                payType = json.optStringOrNull("pay_type"),
                paySubType = json.optStringOrNull("pay_sub_type"),
                tradeType = json.optStringOrNull("trade_type"),
                payGroup = json.optStringOrNull("pay_group"),
                payStatus = json.optStringOrNull("pay_status"),
                payExtStatus = json.optStringOrNull("pay_ext_status"),
                extraData = json.optJSONObject("extra_data"),
                createTime = json.optStringOrNull("create_time"),
                updateTime = json.optStringOrNull("update_time"),
                payTime = json.optStringOrNull("pay_time"),
                payExpireTime = json.optStringOrNull("pay_expire_time"),
                cId = json.optStringOrNull("c_id"),
                eId = json.optStringOrNull("e_id"),
                orderBody = json.optStringOrNull("order_body"),
                orderPrice = if (json.has("order_price")) json.optLong("order_price", 0L) else null,
                orderGroup = json.optStringOrNull("order_group"),
                orderNum = if (json.has("order_num")) json.optInt("order_num", 0) else null,
                orderContent = json.optJSONObject("order_content"),
                orderPlatform = json.optStringOrNull("order_platform"),
                orderStatus = json.optStringOrNull("order_status"),
                orderPlatformFlag = json.optStringOrNull("order_platform_flag"),
                orderGid = json.optStringOrNull("order_gid"),
                prePayId = json.optStringOrNull("pre_pay_id"),
                trakingNo = json.optStringOrNull("traking_no"),
                trakingInfo = json.optJSONObject("traking_info"),
                origJson = json
            )
        }
    }
}
