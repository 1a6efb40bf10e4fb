/*
 * Robolectric tests that drive the publish and real-name pages by tapping visible text and typing
 * into inputs found by hint. They then check the screen, the page stack depth and what the backend
 * stored, read back through Api calls made from the page in front.
 */
package cn.calviria.app.aadv

import cn.calviria.app.aadv.api.Api
import cn.calviria.core.AkCore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PublishTest : AppTesting() {

    /**
     * Takes element 0 of the returned list as the item just submitted, and throws if the call
     * gives null or the list is empty.
     */
    private fun mine() = device.call { Api.myContent() }!!.getJSONArray("list").getJSONObject(0)

    @Test
    fun aResourceIsSubmittedForReviewAndShowsInMine() {
        loggedInMain()
        device.tap("+")
        device.tap("提交审核")
        assertTrue(device.has("标题不能为空"))
        val title = "资源" + newPhone()
        device.type("不超过 30 字", title)
        device.type("一句话说清它解决什么", "简介")
        device.type("写清使用方式、亮点与注意事项", "详情")
        // Skills is tapped twice so it ends unselected, which is why only ai_tool reaches
        // type_keys.
        listOf("AI 工具", "Skills", "Skills", "Claude").forEach { device.tap(it) }
        assertEquals(argb(Theme.GLOW), device.background("AI 工具"))
        assertEquals(argb(Theme.CARD), device.background("Skills"))
        device.tap("提交审核")
        assertEquals(2, device.depth)

        device.tap("我的")
        assertTrue(device.has(title) && device.has("待审核"))
        val item = mine()
        assertEquals(listOf(title, "ai_tool", "claude", "pending"), listOf("title", "type_keys", "platform_keys", "status").map { item.getString(it) })
    }

    @Test
    fun aWorkSendsOnlyTheFieldsOfItsForm() {
        loggedInMain()
        device.tap("+")
        device.tap("作品")
        assertTrue(device.texts().containsAll(listOf("作品形态 *", "AI 完成度 *", "70%", "完成度说明 *")))
        assertFalse(device.has("类型 / 模块 *"))
        device.type("不超过 30 字", "作品" + newPhone())
        // The test expects two '+' taps from 0% to show 10%, a step of 5, so 14 taps reach 0% from
        // 70% and the 15th checks that it stays there.
        repeat(15) { device.tap("−") }
        assertTrue(device.has("0%"))
        device.tap("提交审核")
        assertTrue(device.has("软件作品必须填写 AI 完成度"))
        repeat(2) { device.tap("+") }
        device.type("哪些部分由 AI 完成，哪些是手写", "界面由 AI 生成")
        device.tap("视频")
        assertFalse(device.has("AI 完成度 *"))
        device.tap("软件")
        assertTrue(device.has("10%"))
        device.tap("硬件")
        device.tap("提交审核")
        assertEquals(2, device.depth)
        val item = mine()
        // Although 10% and a note were entered on the software form, the hardware form sends
        // ai_percent 0 and an empty ai_note.
        assertEquals(listOf("work", "hardware", "0", ""), listOf("kind", "work_form", "ai_percent", "ai_note").map { item.getString(it) })
    }

    @Test
    fun publishRefusesWithoutLoginOrWhenTheBackendFails() {
        device.start("publish")
        assertTrue(device.has("请先登录后再发布"))
        device.type("不超过 30 字", "标题")
        device.tap("提交审核")
        assertTrue(device.has("请先登录后再发布"))

        loggedInMain()
        device.tap("+")
        device.type("不超过 30 字", "留在页面")
        // Points the backend at port 1 on loopback so the submit cannot connect, and the typed
        // title must stay in the first input.
        AkCore.baseHost("http://127.0.0.1:1")
        device.tap("提交审核")
        assertTrue(device.has("提交失败，请稍后重试"))
        assertEquals("留在页面", device.inputs().first().text.toString())
    }

    @Test
    fun realnameFromMineShowsItPending() {
        loggedInMain()
        device.tap("我的")
        device.tap("未实名认证")
        device.tap("手机号三要素")
        assertEquals(argb(Theme.GLOW_SOFT), device.background("手机号三要素"))
        assertEquals(argb(Theme.CARD_SOFT), device.background("身份证实名"))
        val sent = Backend.count("user/realname -> 0")
        // Two taps before the app answers must send just one realname request, as the counts taken
        // before and after show.
        device.tap("开始认证", times = 2)
        assertEquals(sent + 1, Backend.count("user/realname -> 0"))
        assertEquals(2, device.depth)
        assertTrue(device.has("认证中"))
        assertEquals("phone_triple", device.call { Api.profile() }!!.getString("realnameMethod"))
    }

    @Test
    fun realnameRefusesWhenLoggedOut() {
        device.start("realname")
        device.tap("开始认证")
        assertTrue(device.has("提交失败，请先登录后重试"))
        device.tap("‹ 返回")
        assertEquals(0, device.depth)
    }
}
