/*
 * Models the result object nested in a successful AkResp's data field, parsed by fromJson from
 * req_id, error_code, error_msg and time.
 */
package cn.calviria.core.network

import cn.calviria.core.utils.getStringOrNull

import com.tencent.kuikly.core.nvi.serialization.json.JSONObject

data class AkDataSourceResp(
    val reqId: String?,
    val errorCode: Int,
    val errorMsg: String?,
    val time: String?
): BaseResp {
    /**
     * Assigned by fromJson right after construction; reading it on an instance built through the
     * constructor alone throws.
     */
    override lateinit var origResp: JSONObject

    override val isSuccess: Boolean
        get() = errorCode == 0

    companion object {
        fun fromJson(json: JSONObject): AkDataSourceResp {
            val reqId = json.getStringOrNull("req_id")
            // A missing error_code becomes -1, so isSuccess is false unless the field is present
            // and equal to 0.
            val errorCode = json.optInt("error_code", -1)
            val errorMsg = json.getStringOrNull("error_msg")
            val time = json.getStringOrNull("time")

            val dataSourceResp = AkDataSourceResp(reqId, errorCode, errorMsg, time)
            dataSourceResp.origResp = json

            return dataSourceResp
        }
    }
}
