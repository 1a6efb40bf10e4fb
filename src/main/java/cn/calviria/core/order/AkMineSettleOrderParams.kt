/*
 * Holds optional filters for settlement order queries and turns them into a JSON request body.
 */
package cn.calviria.core.order

import cn.calviria.core.utils.AkPager
import com.tencent.kuikly.core.nvi.serialization.json.JSONObject

data class AkMineSettleOrderParams (
    val pager: AkPager? = null,
    val rootType: String? = null,
    val settleStatus: String? = null
) {
    fun toJson(): JSONObject {
        val json = JSONObject()
        pager?.let {json.put("pager", it.toJson())}
        // Only non-null fields are written, under the snake_case keys root_type and settle_status.
        rootType?.let {json.put("root_type", it)}
        settleStatus?.let { json.put("settle_status", it) }
        return json
    }
}
