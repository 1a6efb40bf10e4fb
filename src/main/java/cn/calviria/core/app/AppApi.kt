/*
 * Wraps three version-management endpoints in suspend calls. Each one sends a request through the
 * invoker from AkApiFactory and parses a successful response's data into AkAppVersion or
 * AkPagerResult. Any response that reports failure becomes null. checkUpdate builds on
 * invokeLatest by pairing the fetched version with the caller's version code. Debug lines are
 * written only in core debug mode with a logger present, and no state is kept between calls.
 */
package cn.calviria.core.app

import cn.calviria.core.AkCore
import cn.calviria.core.network.AkApiFactory
import cn.calviria.core.network.AkBaseApi
import cn.calviria.core.utils.AkPagerResult

import com.tencent.kuikly.core.nvi.serialization.json.JSONObject

/**
 * 版本管理 API
 *
 * 封装版本检测相关的接口调用：
 * - POST /app/latest      — 获取最新版本
 * - GET  /app/detail/{id} — 获取版本详情
 * - POST /app/list        — 获取版本列表
 */
internal class AppApi : AkBaseApi {

    /**
     * 获取最新版本信息
     *
     * @param packageName 包名
     * @param platform 平台
     * @return 最新版本信息 AkAppVersion，失败返回 null
     */
    suspend fun invokeLatest(
        packageName: String,
        platform: AkAppPlatform,
    ): AkAppVersion? {
        val body = JSONObject().apply {
            put("package_name", packageName)
            // Sends the enum constant's name, so renaming an AkAppPlatform entry changes the value
            // the server receives.
            put("platform", platform.name)
        }
        if (AkCore.isCoreDebug()) {
            AkCore.loggerOrNull?.d(TAG, "invokeLatest 请求: POST /app/latest, body=${body}")
        }
        val resp = AkApiFactory.getApiInvoker().invokePost(
            "/app/latest", body, JSONObject(),
        )
        // Returns null before reading resp.data, so a failed call is never parsed.
        if (!resp.isSuccess) {
            if (AkCore.isCoreDebug()) {
                AkCore.loggerOrNull?.d(TAG, "invokeLatest 失败: code=${resp.code}, message=${resp.message}")
            }
            return null
        }
        // The result may itself be null even on success, which is why the log below reads every
        // field through ?.
        val version = AkAppVersion.fromJson(resp.data)
        if (AkCore.isCoreDebug()) {
            AkCore.loggerOrNull?.d(TAG, "invokeLatest 响应: versionCode=${version?.versionCode}, versionName=${version?.versionName}, forceUpdate=${version?.forceUpdate}")
        }
        return version
    }

    /**
     * 检查更新
     *
     * @param packageName 包名
     * @param platform 平台
     * @param currentVersionCode 当前版本号
     * @return 版本更新信息 AkAppUpdateInfo，失败返回 null
     */
    suspend fun checkUpdate(
        packageName: String,
        platform: AkAppPlatform,
        currentVersionCode: Int,
    ): AkAppUpdateInfo? {
        val latest = invokeLatest(packageName, platform)
        // Null from either a failed request or a failed parse passes straight through, and the
        // version comparison is left to AkAppUpdateInfo.
        return if (latest != null) AkAppUpdateInfo(latest, currentVersionCode) else null
    }

    /**
     * 获取版本详情
     *
     * @param id 版本记录 ID
     * @return 版本详情 AkAppVersion，失败返回 null
     */
    suspend fun invokeDetail(
        id: String,
    ): AkAppVersion? {
        if (AkCore.isCoreDebug()) {
            AkCore.loggerOrNull?.d(TAG, "invokeDetail 请求: GET /app/detail/$id")
        }
        val resp = AkApiFactory.getApiInvoker().invokeGet(
            "/app/detail/$id", JSONObject(), JSONObject(),
        )
        // Uses the same failure rule as invokeLatest, but a successful detail call logs nothing.
        return if (resp.isSuccess) AkAppVersion.fromJson(resp.data) else {
            if (AkCore.isCoreDebug()) {
                AkCore.loggerOrNull?.d(TAG, "invokeDetail 失败: code=${resp.code}, message=${resp.message}")
            }
            null
        }
    }

    /**
     * 获取版本列表
     *
     * @param params 查询参数 AkAppListQueryParams
     * @return 分页结果 AkPagerResult，失败返回 null
     */
    suspend fun invokeList(
        params: AkAppListQueryParams,
    ): AkPagerResult? {
        if (AkCore.isCoreDebug()) {
            AkCore.loggerOrNull?.d(TAG, "invokeList 请求: POST /app/list, body=${params.toJson()}")
        }
        val resp = AkApiFactory.getApiInvoker().invokePost(
            "/app/list", params.toJson(), JSONObject(),
        )
        // On success, the whole data payload is handed to AkPagerResult for paging; the list call
        // never sees AkAppVersion directly.
        return if (resp.isSuccess) AkPagerResult.fromJson(resp.data) else {
            if (AkCore.isCoreDebug()) {
                AkCore.loggerOrNull?.d(TAG, "invokeList 失败: code=${resp.code}, message=${resp.message}")
            }
            null
        }
    }

    companion object {
        private const val TAG = "AppApi"
    }
}
