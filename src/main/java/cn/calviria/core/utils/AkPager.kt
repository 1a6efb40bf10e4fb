/*
 * Holds page number and page size, and converts them to and from the JSON used by list requests.
 * Both fields are optional.
 */
package cn.calviria.core.utils

import com.tencent.kuikly.core.nvi.serialization.json.JSONObject

/**
 * 分页请求参数（no = 页码，size = 每页条数）。
 *
 * ```kotlin
 * api.list {
 *     AkPager(no = 1, size = 20).toJson().apply {
 *         put("channel", 2)
 *         put("courseId", courseId)
 *     }
 * }.onSuccess { result -> /* ... */ }
 * ```
 */
data class AkPager(
    val no: Int? = null,
    val size: Int? = null
) {
    /**
     * Null fields are left out instead of being written as null. For example, AkPager(no = 2)
     * gives {"no":2}.
     */
    fun toJson(): JSONObject = JSONObject().apply {
        no?.let { put("no", it) }
        size?.let { put("size", it) }
    }

    companion object {
        fun fromJson(json: JSONObject?): AkPager? {
            if (json == null) return null
            return AkPager(
                no = if (json.has("no")) json.optInt("no") else null,
                size = if (json.has("size")) json.optInt("size") else null
            )
        }
    }
}
