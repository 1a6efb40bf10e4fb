/*
 * Models the outer response envelope. fromJson reads code, message and msg and keeps the source
 * JSON in origResp, and the response counts as a success when code is 1000. The fail, noResp and
 * networkFail factories build local failure responses whose origResp stays an empty JSONObject, so
 * data is null and arrayData is empty.
 */
package cn.calviria.core.network

import cn.calviria.core.utils.getStringOrNull

import com.tencent.kuikly.core.nvi.serialization.json.JSONObject

data class AkResp(
    val code: Int,
    val message: String,
    val msg: String?,
    val url: String? = null
): BaseResp {
    override var origResp: JSONObject = JSONObject()

    override val isSuccess: Boolean
        get() = code == 1000

     val dataSourceResp: AkDataSourceResp?
        get() {
            // The nested data object is parsed only on success. A success response without a data
            // object makes requireData throw.
            return if (!isSuccess) null else AkDataSourceResp.fromJson(requireData())
        }

    companion object {
        fun fromJson(json: JSONObject, url: String?): AkResp {
            val code = json.optInt("code", -1)
            val message = json.optString("message", "")
            val msg = json.getStringOrNull("msg")

            val resp = AkResp(code, message, msg, url)
            resp.origResp = json

            return resp
        }

        fun fail(errorCode: Int, errorMsg: String, url: String?): AkResp {
            return AkResp(errorCode, errorMsg, errorMsg, url)
        }

        fun fail(errorMsg: String, url: String?): AkResp {
            return fail(-1, errorMsg, url)
        }

        fun noResp(url: String? = null): AkResp {
            return AkResp(502, "请求错误", null, url)
        }

        fun networkFail(e: Exception, url: String? = null): AkResp {
            return AkResp(503, "网络错误：${e.message}", null, url)
        }
    }
}
