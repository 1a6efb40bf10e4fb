/*
 * Tests the core network layer against the local backend. It covers the default header builder
 * before and after login, the loading overlay during a GET, and how failures become response codes
 * and network-error events. The builder reads the session and global config on each build, so the
 * test restores those globals in a finally block.
 */
package cn.calviria.app.aadv

import cn.calviria.app.aadv.api.Api
import cn.calviria.core.AkCore
import cn.calviria.core.access.currentAccess
import cn.calviria.core.events.CoreEventBus
import cn.calviria.core.network.AkApiFactory
import cn.calviria.core.network.AkResp
import cn.calviria.core.network.impls.DefaultApiHeaderBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NetworkTest : AppTesting() {

    @Test
    fun headersCarryTheAppTheSessionAndGlobalValues() {
        device.start()
        val builder = DefaultApiHeaderBuilder()
        var headers = builder.build()
        // Logged out, the headers carry the content type and the app id, version and OS, but
        // neither Authorization nor a claim type.
        assertEquals("application/json", headers.getString("Content-Type"))
        assertEquals(listOf("aadv", "1.0.0", "android"), listOf("aadv-APP-ID", "aadv-APP-Version", "aadv-OS").map { headers.getString(it) })
        assertFalse(headers.has("Authorization") || headers.has("aadv-CLAIM-TYPE"))

        login()
        // Extra headers passed to build are merged in, and after login Authorization is Bearer
        // plus the session token.
        headers = builder.build(JSONObject().put("X-Trace", "t1"))
        assertEquals("Bearer " + currentAccess!!.token, headers.getString("Authorization"))
        assertEquals("CustomerSmsCode", headers.getString("aadv-CLAIM-TYPE"))
        assertEquals("t1", headers.getString("X-Trace"))
        try {
            // A global token set on the builder replaces the session token; with
            // setIsWxCloud(true) it moves to AADV-APP-TK and Authorization is empty.
            builder.setAuthToken("global")
            assertEquals("Bearer global", builder.build().getString("Authorization"))
            AkCore.akCoreConfig.setIsWxCloud(true)
            headers = builder.build()
            assertEquals("Bearer global", headers.getString("AADV-APP-TK"))
            assertEquals("", headers.getString("Authorization"))
        } finally {
            // Restores both globals so later tests see the defaults.
            AkCore.akCoreConfig.setIsWxCloud(false)
            builder.setAuthToken("")
        }
    }

    @Test
    fun getShowsTheLoadingOverlayUntilTheAnswerComes() {
        device.start()
        var resp: AkResp? = null
        // Dispatchers.Unconfined runs the coroutine on this thread up to its first suspension, so
        // the overlay is up before the check; settle lets the answer arrive.
        GlobalScope.launch(Dispatchers.Unconfined) {
            resp = AkApiFactory.getApiInvoker().invokeGet("/sms/send", JSONObject().put("phone", newPhone()))
        }
        assertTrue(device.has("请求中..."))
        device.settle()
        assertTrue(resp!!.isSuccess)
        assertFalse(device.has("请求中..."))
    }

    @Test
    fun failuresComeBackAsCodesAndReachNetworkErrorListeners() {
        device.start()
        val heard = ArrayList<JSONObject>()
        CoreEventBus.registerNetworkError { heard.add(it.getJSONObject("payload")) }

        // A 404 comes back as a response with that code and the full URL, including the /api/v3
        // prefix, and reaches the listener too.
        val missing = device.call { AkApiFactory.getApiInvoker().invokePost("/no/such/path") }
        assertEquals(404, missing.code)
        assertEquals(Backend.url + "/api/v3/no/such/path", missing.url)
        assertEquals(404, heard.last().getInt("code"))

        // While logged out, the profile call gives null, and the listener gets a 401 whose url is
        // only the path.
        assertNull(device.call { Api.profile() })
        assertEquals(401, heard.last().getInt("code"))
        assertEquals("/actions/invoke", heard.last().getString("url"))

        // An unreachable host gives code -1 and a false boolean, and also sends an event, making
        // three in all.
        AkCore.baseHost("http://127.0.0.1:1")
        val unreachable = device.call { AkApiFactory.getApiInvoker().invokePost("/sms/send") }
        assertEquals(-1, unreachable.code)
        assertFalse(unreachable.getBoolean())
        assertEquals(3, heard.size)
    }
}
