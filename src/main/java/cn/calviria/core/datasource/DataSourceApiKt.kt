@file:JvmName("DataSourceApiKt")

package cn.calviria.core.datasource

import cn.calviria.core.network.AkDataSourceResp

import com.tencent.kuikly.core.nvi.serialization.json.JSONObject

/**
 * 统一数据源调用
 *
 * 通过 POST /actions/invoke 调用数据源。
 *
 * 使用示例：
 * ```kotlin
 * val resp = coreInvokeDataSource(
 *     name = "demo_source",
 *     action = "requestDetailPage",
 *     data = JSONObject().apply { put("id", "10000") },
 *     curd = AkDataSourceCrud.Custom,
 * )
 * ```
 *
 * @param name 数据源名称
 * @param action 数据源动作名称
 * @param data 业务参数字典
 * @param curd CRUD 操作类型
 * @return 外层响应成功时返回数据源响应 AkDataSourceResp，否则返回 null
 */
suspend fun coreInvokeDataSource(
    name: String,
    action: String,
    data: JSONObject = JSONObject(),
    curd: AkDataSourceCrud = AkDataSourceCrud.Query,
): AkDataSourceResp? {
    // A new DataSourceApi is built per call, so the debug flag is re-read each time. The defaults
    // match AkDataSourceParams: empty data and Query.
    return DataSourceApi().invokeDataSource(
        AkDataSourceParams(
            name = name,
            action = action,
            data = data,
            curd = curd,
        ),
    )
}
