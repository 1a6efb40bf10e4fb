/*
 * Walks the SMS login page end to end. It checks the validation tips, a send failure while the
 * base host points at port 1, and a wrong code. With the right code the login page closes, and the
 * 我的 tab shows the new user.
 */
package cn.calviria.app.aadv

import cn.calviria.core.AkCore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginTest : AppTesting() {

    @Test
    fun logInWithTheSmsCodeClosesThePageAndTheMainPageShowsIt() {
        device.start()
        device.tap("我的")
        device.tap("登录 / 注册")
        assertEquals(2, device.depth)
        device.type("请输入手机号", "123")
        device.tap("获取验证码")
        assertTrue(device.has("请输入正确的手机号"))
        device.tap("登录")
        assertTrue(device.has("请填写手机号与验证码"))

        val phone = newPhone()
        device.type("请输入手机号", phone)
        // Pointing the base host at port 1 makes the send fail; the host is restored before the
        // retry.
        AkCore.baseHost("http://127.0.0.1:1")
        device.tap("获取验证码")
        assertTrue(device.has("验证码发送失败，请稍后重试"))
        AkCore.baseHost(Backend.url)
        device.tap("获取验证码")
        assertTrue(device.has("验证码已发送"))
        val code = Backend.code(phone)
        // Picks a six-digit code that is sure to differ from the real one.
        device.type("6 位验证码", if (code == "000000") "111111" else "000000")
        device.tap("登录")
        assertTrue(device.has("登录失败，请检查验证码"))

        device.type("6 位验证码", code)
        device.tap("登录")
        assertEquals(1, device.depth)
        assertTrue(device.has("退出登录"))
        assertTrue(device.has("用户" + phone.takeLast(4)) && device.has("还没有发布过内容，点下方发布按钮开始"))
        assertFalse(device.has("未登录"))
    }
}
