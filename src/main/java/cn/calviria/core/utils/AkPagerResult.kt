/*
 * Wraps a paged list response as raw rows, a total and an optional AkPager. Callers turn the rows
 * into typed items through mapRows.
 */
package cn.calviria.core.utils

import com.tencent.kuikly.core.nvi.serialization.json.JSONArray
import com.tencent.kuikly.core.nvi.serialization.json.JSONObject

/**
 * 分页结果 VO
 *
 * 后端返回结构:
 * ```json
 * { "rows": [...], "total": 100, "pager": { "no": 1, "size": 20 } }
 * ```
 *
 * ```kotlin
 * api.list {
 *     AkPager(no = 1, size = 20).toJson()
 * }.onSuccess { result ->
 *     api.loadMore.list = result.mapRows { row -> parseItem(row) }
 * }
 * ```
 */
data class AkPagerResult(
    val rows: JSONArray,
    val total: Int,
    val pager: AkPager?
) {
    /**
     * Non-object entries are skipped, and null mapper results are dropped. For example, rows [obj,
     * 5, obj] with a mapper returning null for the second obj gives a one-item list.
     */
    fun <T> mapRows(mapper: (JSONObject) -> T): List<T> {
        val result = mutableListOf<T>()
        for (i in 0 until rows.length()) {
            rows.optJSONObject(i)?.let { row ->
                mapper(row)?.let { result.add(it) }
            }
        }
        return result
    }

    companion object {
        fun fromJson(json: JSONObject?): AkPagerResult? {
            if (json == null) return null
            // A missing part of the response falls back to a default: rows becomes an empty array,
            // total becomes 0, and pager becomes null.
            return AkPagerResult(
                rows = json.optJSONArray("rows") ?: JSONArray(),
                total = json.optInt("total", 0),
                pager = AkPager.fromJson(json.optJSONObject("pager"))
            )
        }
    }
}
