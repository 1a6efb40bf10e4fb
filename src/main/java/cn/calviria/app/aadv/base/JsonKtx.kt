/*
 * Thin extensions over Kuikly JSON types that read values with fixed fallbacks instead of
 * throwing, plus a timer shortcut bound to the current page.
 */
package cn.calviria.app.aadv.base

import com.tencent.kuikly.core.base.IPagerId
import com.tencent.kuikly.core.nvi.serialization.json.JSONArray
import com.tencent.kuikly.core.nvi.serialization.json.JSONObject
import com.tencent.kuikly.core.timer.setTimeout

// JSONObject/JSONArray 的轻量辅助
fun IPagerId.setTimeout(delay: Int, callback: () -> Unit): String {
    return setTimeout(pagerId, delay, callback)
}

fun JSONObject.str(key: String): String = optString(key, "")

fun JSONObject.num(key: String): Int = optInt(key, 0)

/**
 * Reads a double and truncates toward zero, so 12.9 becomes 12 and a missing key gives 0.
 */
fun JSONObject.lng(key: String): Long = optDouble(key, 0.0).toLong()

fun JSONObject.obj(key: String): JSONObject? = optJSONObject(key)

fun JSONObject.arr(key: String): JSONArray = optJSONArray(key) ?: JSONArray()

fun JSONArray.toObjList(): List<JSONObject> {
    val list = ArrayList<JSONObject>(length())
    for (i in 0 until length()) {
        // Non-object entries are skipped, so the list may be shorter than the array.
        optJSONObject(i)?.also { list.add(it) }
    }

    return list
}
