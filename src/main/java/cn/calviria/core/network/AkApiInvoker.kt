/*
 * Contract for issuing POST and GET calls that return an AkResp, with a default timeout of 5000
 * and an optional per-call header builder. The token and global-header setters forward to
 * globalHeaderBuilder, so every call that uses that builder shares that state.
 */
package cn.calviria.core.network

import com.tencent.kuikly.core.nvi.serialization.json.JSONObject

interface AkApiInvoker {

    val globalApiPrefix: String
        get() = "/api/v3"

    val globalHeaderBuilder: AkApiHeaderBuilder

    suspend fun invokePost(
        url: String,
        body: JSONObject = JSONObject(),
        customHeader: JSONObject = JSONObject(),
        headerBuilder: AkApiHeaderBuilder? = null,
        timeout: Int = 5000
    ) : AkResp

    suspend fun invokeGet(
        url: String,
        params: JSONObject = JSONObject(),
        customHeader: JSONObject = JSONObject(),
        headerBuilder: AkApiHeaderBuilder? = null,
        timeout: Int = 5000
    ): AkResp

    fun setAuthToken(token: String) {
        globalHeaderBuilder.setAuthToken(token)
    }

    fun putGlobalHeader(key: String, value: String) {
        globalHeaderBuilder.putGlobalHeader(key, value)
    }

    fun clearGlobalHeader() {
        globalHeaderBuilder.clearGlobalHeader()
    }
}
