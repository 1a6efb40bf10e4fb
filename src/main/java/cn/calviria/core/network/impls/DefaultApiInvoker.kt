/*
 * Sends GET and POST requests through the network module from AkApiFactory after expanding a
 * relative path into a full URL. Each call builds the URL with concatUrl, logs the request, builds
 * headers with the caller's builder or the global one, and sends. Exceptions become
 * AkResp.networkFail instead of propagating. The result then goes through wrapResp, so thrown and
 * returned failures both reach the network dispatcher. Debug logging writes only when
 * AkCore.isCoreDebug was true at construction.
 */
package cn.calviria.core.network.impls

import cn.calviria.core.AkCore
import cn.calviria.core.coreHideLoading
import cn.calviria.core.coreShowLoading
import cn.calviria.core.network.AkApiFactory
import cn.calviria.core.network.AkApiHeaderBuilder
import cn.calviria.core.network.AkApiInvoker
import cn.calviria.core.network.AkResp

import com.tencent.kuikly.core.nvi.serialization.json.JSONObject

/**
 * 默认接口调用执行器
 *
 * 负责实际的网络请求组装与发送，串联 AkApiHeaderBuilder 与 AkNetworkModule。
 *
 * @see AkApiInvoker 接口定义
 */
class DefaultApiInvoker : AkApiInvoker {

    /**
     * Used for any call whose headerBuilder argument is null.
     */
    override val globalHeaderBuilder: AkApiHeaderBuilder = DefaultApiHeaderBuilder()

    /**
     * Inserted by concatUrl between the base host and any relative path.
     */
    override val globalApiPrefix: String = "/api/v3"

    /** 创建时从 [AkCore.isCoreDebug] 读取一次 */
    private val debuggable: Boolean = AkCore.isCoreDebug

    override suspend fun invokeGet(
        url: String,
        params: JSONObject,
        customHeader: JSONObject,
        headerBuilder: AkApiHeaderBuilder?,
        timeout: Int
    ): AkResp {
        val fullUrl = concatUrl(url)
        logRequest("GET", fullUrl, params)

        val networkModule = AkApiFactory.getNetworkModule()
        val resp = run {
            // A caller-supplied builder replaces the global one entirely; the two are not merged.
            val builder = headerBuilder ?: globalHeaderBuilder
            coreShowLoading()
            // Header building is inside the try, so an exception from the builder also becomes a
            // networkFail response.
            try {
                val header = builder.build(customHeader)
                val result = networkModule.requestGet(fullUrl, params, header, timeout)
                logResponse("GET", fullUrl, result)
                result
            } catch (e: Exception) {
                logException("GET", fullUrl, e)
                AkResp.networkFail(e)
            }
        }

        // Runs after both the success path and the caught-failure path, because the try block
        // yields a value instead of returning.
        coreHideLoading()
        return wrapResp(resp)
    }

    override suspend fun invokePost(
        url: String,
        body: JSONObject,
        customHeader: JSONObject,
        headerBuilder: AkApiHeaderBuilder?,
        timeout: Int
    ): AkResp {
        val fullUrl = concatUrl(url)
        logRequest("POST", fullUrl, body)

        val networkModule = AkApiFactory.getNetworkModule()
        val resp = run {
            val builder = headerBuilder ?: globalHeaderBuilder
            try {
                val header = builder.build(customHeader)
                val result = networkModule.requestPost(fullUrl, body, header, timeout)
                logResponse("POST", fullUrl, result)
                result
            } catch (e: Exception) {
                logException("POST", fullUrl, e)
                AkResp.networkFail(e)
            }
        }

        coreHideLoading()
        return wrapResp(resp)
    }

    // --------------------------------------------------------------------
    // 网络调试日志，仅在 debuggable 时输出
    // --------------------------------------------------------------------

    /**
     * 把 URL 拆成 BASE_URL（scheme://host）和 PATH（/xxx...）两部分便于肉眼扫描。
     *
     * 示例：
     *   input:  http://testapi.example/api/v3/cashWithdraw/withdrawMsg?roomId=123
     *   base:   http://testapi.example
     *   path:   /api/v3/cashWithdraw/withdrawMsg?roomId=123
     */
    private fun splitUrl(url: String): Pair<String, String> {
        return try {
            // The slash search starts after "://" so the scheme's own slashes are skipped. Without
            // a scheme, as in "user/info", the whole string becomes the path and the base is
            // empty.
            val schemeEnd = url.indexOf("://")
            if (schemeEnd < 0) return "" to url
            val pathStart = url.indexOf('/', startIndex = schemeEnd + 3)
            if (pathStart < 0) url to "/" else url.substring(0, pathStart) to url.substring(pathStart)
        } catch (e: Exception) {
            "" to url
        }
    }

    /**
     * 请求发起：输出 BASE_URL + PATH，便于扫描；params 非空时单独一行
     */
    private fun logRequest(method: String, url: String, params: JSONObject) {
        if (!debuggable) return
        val (baseUrl, path) = splitUrl(url)
        log("┌─ $method $url")
        log("│  BASE_URL: $baseUrl")
        log("│  PATH:     $path")
        // Empty params are omitted, so a call without fields logs three lines.
        if (params.length() > 0) {
            log("│  PARAMS:   $params")
        }
    }

    private fun logResponse(method: String, url: String, resp: AkResp) {
        if (!debuggable) return
        if (resp.isSuccess) {
            // Only the first 500 characters of the original response are logged.
            log("└─ OK  ${resp.origResp.toString().take(500)}")
        } else {
            log("└─ FAIL  code=${resp.code} message=${resp.message}")
        }
    }

    private fun logException(method: String, url: String, e: Exception) {
        if (!debuggable) return
        log("└─ ERROR  $method $url")
        log("   ${e::class.simpleName}: ${e.message}")
        // The stack trace is capped at 800 characters. It is skipped if it is blank or if
        // producing it throws.
        runCatching { e.stackTraceToString() }.getOrNull()
            ?.takeIf { it.isNotBlank() }?.let { log(it.take(800)) }
    }

    /**
     * 统一日志出口：走 [AkCore.loggerOrNull]，
     * [debuggable] 判定已在上游 [logRequest]/[logResponse]/[logException] 做过，此处不再重复判定
     */
    private fun log(msg: String) {
        AkCore.loggerOrNull?.d("AK-NET", msg)
    }

    /**
     * 拼接完整 URL
     */
    private fun concatUrl(url: String): String {
        // Any URL beginning with "http", including "https", is used as is, with no host or prefix
        // added.
        if (url.startsWith("http")) return url
        val prefix = globalApiPrefix
        val host = AkCore.akCoreConfig.baseHost.removeSuffix("/")
        val path = if (prefix.endsWith("/") || url.startsWith("/")) {
            prefix + url
        } else {
            "$prefix/$url"
        }
        return "$host$path"
    }

    /**
     * 包装响应结果
     */
    private fun wrapResp(resp: AkResp): AkResp {
        // Failures go to the registered dispatcher, which tells the network error listeners.
        if (!resp.isSuccess) AkApiFactory.getNetworkDispatcher().dispatchOnError(resp)
        return resp
    }
}
