package cn.calviria.core.datasource

import cn.calviria.core.AkCore
import cn.calviria.core.network.AkApiFactory
import cn.calviria.core.network.AkBaseApi
import cn.calviria.core.network.AkDataSourceResp
import cn.calviria.core.network.AkResp

import com.tencent.kuikly.core.nvi.serialization.json.JSONObject

import kotlin.time.TimeSource

/**
 * 数据源 HTTP 调用
 *
 * 统一转发到 URI：/actions/invoke。
 * 纯 HTTP POST。
 *
 * 方法：
 * - invokeDataSource    — 统一数据源调用（POST /actions/invoke）
 */
internal class DataSourceApi : AkBaseApi {

    /**
     * The debug flag is read once per instance, so toggling it later does not affect an existing
     * DataSourceApi.
     */
    private val debuggable = AkCore.isCoreDebug()

    /**
     * 统一数据源调用
     *
     * 通过 POST /actions/invoke 调用数据源。
     *
     * @param params 数据源调用参数 AkDataSourceParams，包含数据源名称、动作、业务参数、CRUD 类型
     * @return 外层响应成功时返回数据源响应 AkDataSourceResp，否则返回 null
     */
    suspend fun invokeDataSource(
        params: AkDataSourceParams,
    ): AkDataSourceResp? {
        val body = params.toJson()
        logRequest(params)
        // Started after the body is built and the request logged, so the elapsed time covers only
        // the POST call.
        val start = TimeSource.Monotonic.markNow()
        val resp = AkApiFactory.getApiInvoker().invokePost(
            "/actions/invoke", body, JSONObject(),
        )
        // The inner response is taken only when the outer call succeeded. An inner failure is
        // still returned non-null, so callers must check its own isSuccess.
        val result = if (resp.isSuccess) resp.dataSourceResp else null
        if (result?.isSuccess == false) AkApiFactory.getNetworkDispatcher().dispatchOnDataSourceError(result)
        logResult(params, resp, result, start.elapsedNow().inWholeMilliseconds)
        return result
    }

    // ── HTTP 调用日志（仅 Core 调试模式） ──────────────────────────────────

    private fun logRequest(params: AkDataSourceParams) {
        if (!debuggable) return
        log("┌─ DS ${params.name} / ${params.action} (${params.curd})")
        // An empty data object skips this line. Longer data is cut to its first 500 characters.
        if (params.data.length() > 0) {
            log("│  DATA: ${params.data.toString().take(500)}")
        }
    }

    /**
     * 结果输出：
     *  - FAIL: 外层响应为空
     *  - FAIL(OUTER): [AkResp.isSuccess] = false
     *  - FAIL: 外层 OK，但内层数据源响应缺失
     *  - OK: 外层 OK，[AkDataSourceResp.isSuccess] = true
     *  - FAIL(INNER): 外层 OK，内层失败
     */
    private fun logResult(params: AkDataSourceParams, outer: AkResp?, inner: AkDataSourceResp?, elapsedMs: Long) {
        if (!debuggable) return
        val s = "${params.name} / ${params.action}"
        // The outer checks come first, so "inner response missing" is reported only when the outer
        // call succeeded.
        when {
            outer == null -> log("└─ FAIL  ${elapsedMs}ms  $s  外层响应为空")
            !outer.isSuccess -> log("└─ FAIL(OUTER)  ${elapsedMs}ms  $s  code=${outer.code} message=${outer.message}")
            inner == null -> log("└─ FAIL  ${elapsedMs}ms  $s  内层数据源响应缺失")
            inner.isSuccess -> log("└─ OK  ${elapsedMs}ms  $s  error_code=0 req_id=${inner.reqId ?: "-"}")
            else -> log("└─ FAIL(INNER)  ${elapsedMs}ms  $s  error_code=${inner.errorCode} error_msg=${inner.errorMsg ?: "-"} req_id=${inner.reqId ?: "-"}")
        }
    }

    private fun log(msg: String) {
        AkCore.loggerOrNull?.d("AK-DS", msg)
    }
}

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
