/*
 * Wraps the Kuikly network module's callback-style httpRequest in suspend functions that return an
 * AkResp for GET and POST. Each call suspends until the callback fires. It then resumes with a
 * response parsed from the data on success, or a failure response carrying the callback message.
 */
package cn.calviria.core.network.impls

import cn.calviria.core.network.AkNetworkModule
import cn.calviria.core.network.AkResp

import com.tencent.kuikly.core.manager.PagerManager
import com.tencent.kuikly.core.module.NetworkModule
import com.tencent.kuikly.core.nvi.serialization.json.JSONObject

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class DefaultAkNetworkModule : AkNetworkModule {
    /**
     * Looked up on every access from the pager current at that moment, not cached, so each request
     * goes through whichever page is active when it starts.
     */
    private val nm: NetworkModule
        get() = PagerManager.getCurrentPager().acquireModule("KRNetworkModule")

    override suspend fun requestGet(url: String, params: JSONObject?, headers: JSONObject?, timeout: Int): AkResp {
        // false selects GET, and null params are sent as an empty JSON object. The caller stays
        // suspended until the callback runs.
        return suspendCoroutine { co ->
            nm.httpRequest(url, false, params ?: JSONObject(), headers, null, timeout) { data, isSuccess, msg, _ ->
                val resp = if (isSuccess) {
                    AkResp.fromJson(data, url)
                } else {
                    AkResp.fail(msg, url)
                }
                // A continuation resumes only once, so this callback must run exactly once per
                // request.
                co.resume(resp)
            }
        }
    }

    override suspend fun requestPost(url: String, params: JSONObject?, headers: JSONObject?, timeout: Int): AkResp {
        // Same flow as requestGet, with true selecting POST.
        return suspendCoroutine { co ->
            nm.httpRequest(url, true, params ?: JSONObject(), headers, null, timeout) { data, isSuccess, msg, _ ->
                val resp = if (isSuccess) {
                    AkResp.fromJson(data, url)
                } else {
                    AkResp.fail(msg, url)
                }
                co.resume(resp)
            }
        }
    }
}
