/*
 * Shared accessors for the data field of origResp. arrayData, data and requireData yield an empty
 * array or null on failure. getBoolean and getIntData read data whether or not the response
 * succeeded.
 */
package cn.calviria.core.network

import com.tencent.kuikly.core.nvi.serialization.json.JSONArray
import com.tencent.kuikly.core.nvi.serialization.json.JSONObject

interface BaseResp {
    var origResp: JSONObject

    fun getBoolean(def: Boolean = false): Boolean {
        return origResp.optBoolean("data", def)
    }

    fun getIntData(def: Int? = 0): Int {
        // A null default is treated as 0.
        return origResp.optInt("data", def?: 0)
    }

    val arrayData: JSONArray
        get() = if (isSuccess) origResp.optJSONArray("data") ?: JSONArray() else JSONArray()

    val data: JSONObject?
        get() = if (isSuccess) origResp.optJSONObject("data") else null

    fun requireData(): JSONObject {
        return checkNotNull(data)
    }

    val isSuccess: Boolean
}
