/*
 * Walks one account through a password change, a failed and a good login, a restart of the
 * activities and a logout, checking the stored access and requireAccess at each stage.
 */
package cn.calviria.app.aadv

import cn.calviria.core.access.AccessApi
import cn.calviria.core.access.AkAccessClaimType
import cn.calviria.core.access.coreLoginWithAccount
import cn.calviria.core.access.currentAccess
import cn.calviria.core.access.logoutCoreAccess
import cn.calviria.core.network.AkBaseApi
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SessionTest : AppTesting() {

    @Test
    fun accountLoginStoresTheAccessUntilLogout() {
        device.start()
        val phone = login()
        assertFalse(device.call { AccessApi().modifyPwd(newPwd = "secret-1", confirmPwd = "other") })
        assertTrue(device.call { AccessApi().modifyPwd(newPwd = "secret-1", confirmPwd = "secret-1") })
        logoutCoreAccess()
        assertNull(device.call { coreLoginWithAccount(phone, "wrong") })
        val access = device.call { coreLoginWithAccount(phone, "secret-1") }!!
        assertEquals(AkAccessClaimType.CustomerAccount, access.type)

        // After every activity is destroyed and the app is started again, currentAccess must still
        // hold the token and user from the login.
        device.close()
        device.start()
        val stored = currentAccess!!
        assertEquals(access.token, stored.token)
        assertEquals(phone, stored.user.getString("phone"))
        assertTrue(object : AkBaseApi {}.requireAccess(JSONObject()))

        logoutCoreAccess()
        assertNull(currentAccess)
        // With no access, requireAccess gives false, and once settled the login page is left on
        // top of a two-page stack.
        assertFalse(object : AkBaseApi {}.requireAccess(JSONObject().put("from", "session")))
        device.settle()
        assertEquals(2, device.depth)
        assertTrue(device.has("登录火匣儿"))
    }
}
