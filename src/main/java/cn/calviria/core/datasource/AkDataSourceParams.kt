package cn.calviria.core.datasource

import com.tencent.kuikly.core.nvi.serialization.json.JSONObject

/**
 * 数据源调用参数
 *
 * 封装调用 Core 数据源时的请求参数。
 *
 * 使用示例：
 * ```kotlin
 * val params = AkDataSourceParams(
 *     name = "demo_source",
 *     action = "requestDetailPage",
 *     data = JSONObject().apply {
 *         put("id", 10000.toString())
 *     },
 *     curd = AkDataSourceCrud.Custom,
 * )
 * ```
 *
 * @property name 数据源名称
 * @property action 数据源动作名称
 * @property data 业务参数字典
 * @property curd CRUD 操作类型
 */
data class AkDataSourceParams(
    val name: String,
    val action: String,
    val data: JSONObject = JSONObject(),
    val curd: AkDataSourceCrud = AkDataSourceCrud.Query,
) {
    /**
     * 转换为 JSON 对象
     */
    fun toJson(): JSONObject {
        return JSONObject().apply {
            put("name", name)
            put("action", action)
            // The business data is nested under "data", not merged into the top level.
            put("data", data)
            // The key is "crud" although the property is curd. The default Query gives
            // "Action.Crud.Query".
            put("crud", curd.toActionString())
        }
    }
}
