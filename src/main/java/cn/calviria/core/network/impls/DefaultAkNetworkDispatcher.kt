/*
 * Turns failed responses into a debug log line plus a network-error event on the core event bus.
 * It handles both plain HTTP responses and data-source responses.
 */
package cn.calviria.core.network.impls

import cn.calviria.core.AkCore
import cn.calviria.core.events.CoreEventBus
import cn.calviria.core.network.AkDataSourceResp
import cn.calviria.core.network.AkNetworkDispatcher
import cn.calviria.core.network.AkResp

/**
 * 默认请求响应分发器
 * 默认实现为输出一段日志，并发送网络错误事件
 */
class DefaultAkNetworkDispatcher : AkNetworkDispatcher {
    override fun dispatchOnError(resp: AkResp) {
        // Prefers msg and falls back to message when msg is null. The event uses the same choice,
        // and a null url becomes an empty string.
        AkCore.logger.d("AkResponse", "Error: ${resp.code}\t${resp.msg ?: resp.message}")
        CoreEventBus.emitNetworkError(
            url = resp.url ?: "",
            code = resp.code,
            msg = resp.msg ?: resp.message
        )
    }

    override fun dispatchOnDataSourceError(resp: AkDataSourceResp) {
        AkCore.logger.d("AkDataSourceResponse", "Error: ${resp.errorCode}\t${resp.errorMsg}")
        CoreEventBus.emitNetworkError(
            url = AkCore.akCoreConfig.getDatasourceUri(),
            code = resp.errorCode,
            msg  = resp.errorMsg ?: "未知错误"
        )
    }

}
