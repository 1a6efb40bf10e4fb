/*
 * Holds optional filters for querying one's own orders and serializes them into a JSON request
 * object.
 */
package cn.calviria.core.order

import cn.calviria.core.utils.AkPager
import com.tencent.kuikly.core.nvi.serialization.json.JSONObject

data class AkMineOrderQueryParams(
    val eid: String? = null,
    val pager: AkPager? = null
) {
    fun toJson():JSONObject {
        val json = JSONObject()
        // Null fields are skipped, so an all-null instance produces an empty object.
        eid?.let { json.put("eid", it)}
        pager?.let {json.put("pager", it.toJson())}
        return json
    }
}
