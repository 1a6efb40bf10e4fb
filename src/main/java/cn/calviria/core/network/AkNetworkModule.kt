/*
 * Transport contract that sends a POST or GET with nullable params and headers and a timeout
 * defaulting to 5000, and returns an AkResp.
 */
package cn.calviria.core.network

import com.tencent.kuikly.core.nvi.serialization.json.JSONObject

interface AkNetworkModule {

    suspend fun requestPost(
        url: String,
        params: JSONObject?,
        headers: JSONObject?,
        timeout: Int = 5000
    ) : AkResp

    suspend fun requestGet(
        url: String,
        params: JSONObject?,
        headers: JSONObject?,
        timeout: Int = 5000
    ): AkResp

}
