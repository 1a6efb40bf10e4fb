/*
 * Extension helpers for reading optional strings from JSONObject and for blanking values.
 * removeKey writes an empty string instead of deleting the key, so has still returns true
 * afterward, while getStringOrNull returns null because the value is blank.
 */
package cn.calviria.core.utils

import com.tencent.kuikly.core.nvi.serialization.json.JSONObject

/**
 * 安全获取 String，缺失或空白返回 null
 *
 * ```kotlin
 * val token = json.getStringOrNull("token") ?: ""
 * ```
 */
fun JSONObject.getStringOrNull(key: String): String? {
    if (!has(key)) return null
    val v = optString(key)  // 无 fallback
    return v.takeIf { it.isNotBlank() }
}

/** 安全获取 String，缺失、空白或字面量 "null" 返回 null */
fun JSONObject.optStringOrNull(key: String): String? {
    if (!has(key)) return null
    val v = optString(key, "")
    // The literal text "null" also counts as missing here, so {"k":"null"} gives null, whereas
    // getStringOrNull returns "null".
    return v.takeIf { it.isNotBlank() && it != "null" }
}

/** 以空字符串覆盖 key 的值 */
fun JSONObject.removeKey(key: String) { put(key, "") }

/** 收集所有 key */
fun JSONObject.allKeys(): List<String> {
    // The keys are copied into a list first, which lets clearAll overwrite values without walking
    // the live key iterator.
    val list = mutableListOf<String>()
    val it = keys()
    while (it.hasNext()) list.add(it.next())
    return list
}

/** 将所有 key 的值置为空字符串 */
fun JSONObject.clearAll() { allKeys().forEach { removeKey(it) } }
