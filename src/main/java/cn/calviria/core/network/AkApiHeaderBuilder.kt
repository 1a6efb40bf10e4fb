/*
 * Contract for building request headers from caller-supplied custom headers plus stored global
 * headers and an auth token.
 */
package cn.calviria.core.network

import com.tencent.kuikly.core.nvi.serialization.json.JSONObject

interface AkApiHeaderBuilder {
    fun build(customHeader: JSONObject = JSONObject()): JSONObject
    fun setAuthToken(token: String)
    fun putGlobalHeader(key: String, value: String)
    fun removeGlobalHeader(key: String)
    fun clearGlobalHeader()
}
