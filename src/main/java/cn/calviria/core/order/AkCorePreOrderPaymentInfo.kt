/*
 * Wraps a pre-order payment response: reqId, errorCode and error describe the outcome, and the
 * nested paymentInfo object goes through AkCorePreOrderPayment.fromJson.
 */
package cn.calviria.core.order

import cn.calviria.core.utils.optStringOrNull
import com.tencent.kuikly.core.nvi.serialization.json.JSONObject

data class AkCorePreOrderPaymentInfo(
    val reqId: String?,
    val errorCode: Int,
    val error: String?,
    val paymentInfo: AkCorePreOrderPayment?,
) {
    companion object {
        fun fromJson(json: JSONObject?): AkCorePreOrderPaymentInfo? {
            json ?: return null
            return AkCorePreOrderPaymentInfo(
                reqId = json.optStringOrNull("reqId"),
                errorCode = json.optInt("errorCode", -1),
                error = json.optStringOrNull("error"),
                paymentInfo = AkCorePreOrderPayment.fromJson(json.optJSONObject("paymentInfo")),
            )
        }
    }
    /**
     * Only errorCode 0 counts as success; an absent errorCode parses as -1, so such a response
     * reads as failed.
     */
    val isSuccess: Boolean
        get() = errorCode == 0
}
