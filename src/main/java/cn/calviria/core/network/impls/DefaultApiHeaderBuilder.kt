/*
 * Builds the headers for each API request by layering a JSON content type, shared global headers,
 * caller headers, an auth token and app identity headers. Global headers live in the companion
 * object, so all builder instances share one map that the put/remove/clear/setAuthToken methods
 * mutate and build reads fresh each call.
 */
package cn.calviria.core.network.impls

import cn.calviria.core.AkCore
import cn.calviria.core.access.currentAccess
import cn.calviria.core.network.AkApiHeaderBuilder
import cn.calviria.core.utils.allKeys
import cn.calviria.core.utils.clearAll
import cn.calviria.core.utils.getStringOrNull
import cn.calviria.core.utils.removeKey

import com.tencent.kuikly.core.nvi.serialization.json.JSONObject

/**
 * 默认情况下的请求Headers生成
 */
class DefaultApiHeaderBuilder : AkApiHeaderBuilder {

    companion object {
        /**
         * Entries persist across builds until removed or cleared.
         */
        private val globalHeader = JSONObject()
        private const val KEY_AUTH         = "Authorization"
        private const val KEY_CONTENT_TYPE = "Content-Type"
        private const val JSON_CONTENT_TYPE = "application/json"
        private const val TOKEN_PREFIX = "Bearer "
    }

    /**
     * Read once at construction, so later changes to the debug flag do not affect this instance's
     * logging.
     */
    private val debuggable = AkCore.isCoreDebug

    override fun putGlobalHeader(key: String, value: String) {
        globalHeader.put(key, value)
    }

    override fun removeGlobalHeader(key: String) {
        globalHeader.removeKey(key)
    }

    override fun clearGlobalHeader() {
        globalHeader.clearAll()
    }

    /**
     * A blank token removes the stored Authorization entry. Otherwise it is stored already
     * prefixed, e.g. abc becomes Bearer abc.
     */
    override fun setAuthToken(token: String) {
        if (token.isBlank()) {
            globalHeader.removeKey(KEY_AUTH)
        } else {
            globalHeader.put(KEY_AUTH, "$TOKEN_PREFIX$token")
        }
    }

    override fun build(customHeader: JSONObject): JSONObject {
        val headers = JSONObject()
        val akCoreConfig = AkCore.akCoreConfig
        val prefix = akCoreConfig.prefix
        // Written first so a global or custom Content-Type overrides it.
        headers.put(KEY_CONTENT_TYPE, JSON_CONTENT_TYPE)

        // 全局 Header（含 setAuthToken 设置的 Authorization）
        globalHeader.allKeys().forEach { key ->
            val value = globalHeader.optString(key, "")
            // Blank values are skipped, so an entry set to an empty string is never sent.
            if (value.isNotBlank()) headers.put(key, value)
        }

        // 调用方自定义 Header（后写覆盖前值）
        customHeader.allKeys().forEach { key ->
            val value = customHeader.optString(key, "")
            if (value.isNotBlank()) headers.put(key, value)
        }

        val access = currentAccess

        // 记录实际使用的 token 来源
        val tokenSource = when {
            // Used only for logging.
            headers.has(KEY_AUTH)       -> "header"   // 来自 custom/global header
            access?.token != null       -> "access"   // 来自 AkAccess
            else                        -> null        // 无 token → 匿名请求
        }

        // 取 header 中的 Authorization，否则取当前登录态的 token
        val token = when {
            headers.has(KEY_AUTH)   -> headers.getStringOrNull(KEY_AUTH)
            // Reached only when no Authorization header exists. The access token may still be null
            // or blank, which falls through to the anonymous branch.
            access != null          -> access.token
            else                    -> null
        }

        if (!token.isNullOrBlank()) {
            // 规范化：缺失 Bearer 前缀时补全
            val normalizedToken = if (token.startsWith(TOKEN_PREFIX, ignoreCase = true))
                token else "$TOKEN_PREFIX$token"

            if (AkCore.akCoreConfig.isWxCloud()) {
                headers.removeKey(KEY_AUTH)
                // Authorization is dropped and the token moves to an uppercased prefix key, e.g.
                // prefix ak gives AK-APP-TK.
                headers.put("${prefix.uppercase()}-APP-TK", normalizedToken)
                logAuth("wxCloud -> ${prefix.uppercase()}-APP-TK", tokenSource, normalizedToken)
            } else {
                headers.put(KEY_AUTH, normalizedToken)
                logAuth(KEY_AUTH, tokenSource, normalizedToken)
            }
        } else {
            logAuthNone()
        }

        if (access != null) {
            // Sent whenever access exists, even when no token was injected.
            headers.put("$prefix-CLAIM-TYPE", access.type.name)
        }

        // These keys use the prefix without uppercasing and are written last, so they overwrite
        // same-named global or custom entries.
        headers.apply{
            put("$prefix-APP-ID",      akCoreConfig.getAppId())
            put("$prefix-APP-Version", akCoreConfig.getAppVersion())
            put("$prefix-OS",          akCoreConfig.getOs())
        }
        return headers
    }

    /**
     * 鉴权头注入的验证日志。
     * 不打印 token 本体，只打印 header key、token 来源及长度与尾部。
     * 仅在 Debug 下输出（受 [debuggable] 守护）。
     */
    private fun logAuth(headerKey: String, source: String?, authValue: String) {
        if (!debuggable) return
        AkCore.loggerOrNull?.d(
            "AK-AUTH",
            "注入鉴权头 $headerKey (source=${source ?: "-"}) ${maskToken(authValue)}"
        )
    }

    /** 未注入任何鉴权头（无 token）—— 该请求将以匿名身份发出。 */
    private fun logAuthNone() {
        if (!debuggable) return
        AkCore.loggerOrNull?.d("AK-AUTH", "无登录态，匿名请求（未注入鉴权头）")
    }

    private fun maskToken(value: String): String {
        // Strips one leading Bearer or bearer before measuring, so Bearer abcdef12 reports len 8,
        // tail ef12. Tokens of four characters or fewer show **** instead of a tail.
        val token = value.trimStart().removePrefix("Bearer ").removePrefix("bearer ")
        if (token.isBlank()) return "token=<empty>"
        val tail = if (token.length > 4) token.takeLast(4) else "****"
        return "token=<len:${token.length}, tail:$tail>"
    }

}
