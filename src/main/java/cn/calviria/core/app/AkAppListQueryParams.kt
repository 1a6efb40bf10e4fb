/*
 * Holds optional app list filters and serializes the set ones to JSON.
 */
package cn.calviria.core.app

import cn.calviria.core.utils.AkPager

import com.tencent.kuikly.core.nvi.serialization.json.JSONObject

/**
 * 查询 app 列表请求参数
 */
data class AkAppListQueryParams(
    val packageName: String? = null,
    val platform: AkAppPlatform? = null,
    val pager: AkPager? = null,
) {
    /**
     * Null fields are left out rather than sent as null, and platform goes as its enum name, e.g.
     * "ios".
     */
    fun toJson(): JSONObject {
        val json = JSONObject()
        packageName?.let { json.put("package_name", it) }
        platform?.let { json.put("platform", it.name) }
        pager?.let { json.put("pager", it.toJson()) }
        return json
    }
}
