/*
 * Covers the main page's tabs and its centre + button: discovery with type chips, browse, messages
 * and the personal tab, logged out and logged in. create() posts a pending resource through the
 * Api and returns its id. Tests then approve or reject it and start a new main page to see the
 * result.
 */
package cn.calviria.app.aadv

import cn.calviria.app.aadv.api.Api
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainTabsTest : AppTesting() {

    /**
     * Every created item carries a summary, a body, one type key and one platform key.
     */
    private fun create(title: String): Long = device.call {
        Api.createContent(JSONObject().put("kind", "resource").put("title", title).put("summary", "s").put("body", "b")
            .put("typeKeys", JSONArray().put("skills")).put("platformKeys", JSONArray().put("claude")))
    }!!.getJSONObject("content").getLong("id")

    @Test
    fun discoverListsOnlineItemsAndTheChipsFilterThem() {
        device.start()
        // The seeded online items and their labels are listed, so the empty hint must not appear.
        assertTrue(device.texts().containsAll(listOf("DeepSeek 提示词速查表", "Claude 编码技能包", "小火记账 App", "教程 · Skills", "官方", "作品", "12 赞", "已上架")))
        assertFalse(device.has("暂无已上架内容，去分享第一个吧"))
        // A chip tap filters the list and moves the highlight colour from 全部 to the tapped chip.
        device.tap("教程")
        assertEquals(argb(Theme.GLOW), device.background("教程"))
        assertEquals(argb(Theme.CARD), device.background("全部"))
        assertTrue(device.has("DeepSeek 提示词速查表"))
        assertFalse(device.has("Claude 编码技能包"))
        device.tap("全部")
        assertTrue(device.has("Claude 编码技能包"))
        device.tap("DeepSeek 提示词速查表")
        assertEquals(2, device.depth)
        // The detail page gets the item's id inside the pageData extra, as a JSON string.
        assertEquals(1, JSONObject(device.activity.intent.getStringExtra("pageData")!!).getInt("id"))
    }

    @Test
    fun browseShowsOnlyItemsWithAVideoOrACover() {
        device.start()
        device.tap("浏览")
        // The selected tab's label is drawn in Theme.INK.
        assertEquals(argb(Theme.INK), device.views().filterIsInstance<android.widget.TextView>().first { it.text == "浏览" }.currentTextColor)
        assertTrue(device.has("DeepSeek 提示词速查表") && device.has("开源 AI 笔记助手") && device.has("查看详情 ›"))
        // Items with neither a video nor a cover are left out.
        assertFalse(device.has("Claude 编码技能包") || device.has("小火记账 App") || device.has("暂无视频或图片内容"))
        device.tap("开源 AI 笔记助手")
        assertEquals(2, device.depth)
    }

    @Test
    fun messagesShowTheLoginHintOrTheUsersNotifications() {
        device.start()
        device.tap("消息")
        assertTrue(device.has("登录后查看审核结果与互动消息"))
        assertFalse(device.has("暂时没有新消息"))
        // After login a new main page is started before the tab is checked again.
        login()
        device.start()
        device.tap("消息")
        assertTrue(device.has("暂时没有新消息"))
        assertFalse(device.has("登录后查看审核结果与互动消息"))
        val id = create("消息测试")
        // Approving the user's own item produces a 审核通过 notification in the 审核 category.
        device.call { Api.reviewApprove(id) }
        device.start()
        device.tap("消息")
        assertTrue(device.texts().containsAll(listOf("审核", "审核通过")))
        assertFalse(device.has("暂时没有新消息"))
    }

    @Test
    fun mineShowsTheProfileAndOwnItemsUntilLogout() {
        device.start()
        device.tap("我的")
        assertTrue(device.has("未登录"))
        // While logged out, both the login entry and the + button open the login page.
        device.tap("登录 / 注册")
        assertTrue(device.has("登录火匣儿"))
        device.back()
        device.tap("+")
        assertTrue(device.has("登录火匣儿"))
        device.back()

        val phone = login()
        create("我的待审")
        val rejected = create("我的驳回")
        device.call { Api.reviewReject(rejected, "图片不清晰") }
        device.start()
        device.tap("我的")
        val nickname = "用户" + phone.takeLast(4)
        // 用 is the avatar initial from the default nickname; each item shows its status, and the
        // rejected one also its reason.
        assertTrue(device.texts().containsAll(listOf("用", nickname, "未实名认证", "退出登录", "我的待审", "待审核", "我的驳回", "已驳回", "驳回原因：图片不清晰")))
        assertFalse(device.has("未登录") || device.has("还没有发布过内容，点下方发布按钮开始"))

        // Logout updates the page in place: profile and items go, and messages and + return to
        // their logged-out behaviour.
        device.tap("退出登录")
        assertTrue(device.has("未登录") && device.has("登录 / 注册"))
        assertFalse(device.has(nickname) || device.has("我的待审"))
        device.tap("消息")
        assertTrue(device.has("登录后查看审核结果与互动消息"))
        device.tap("+")
        assertTrue(device.has("登录火匣儿"))
    }

    @Test
    fun theCentreButtonOpensPublishWhenLoggedIn() {
        loggedInMain()
        device.tap("+")
        assertTrue(device.has("提交审核"))
    }
}
