/*
 * Drives the content detail page and the report page it opens. It checks the toggles, follow,
 * comments, back navigation and the logged-out tips. Pages open either from a card tap on the main
 * page or from device.start with a JSON id. device.depth counts stacked activities, so a back
 * press or a submitted report shows up as one fewer.
 */
package cn.calviria.app.aadv

import cn.calviria.app.aadv.api.Api
import cn.calviria.core.access.logoutCoreAccess
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DetailTest : AppTesting() {

    @Test
    fun detailTogglesFollowsCommentsAndGoesBack() {
        val phone = loggedInMain()
        // Opens a seeded resource; the expected texts are its kind label, official badge, summary,
        // type and platform line, and author.
        device.tap("Claude 编码技能包")
        assertTrue(device.texts().containsAll(listOf("资源", "★ 官标", "让 Claude 写出更规范的代码", "Skills  ·  claude", "火匣儿官方", "点赞", "收藏")))

        // Like flips between its two labels on each tap; favourite is checked once.
        device.tap("点赞")
        assertTrue(device.has("已赞"))
        device.tap("已赞")
        assertTrue(device.has("点赞"))
        device.tap("收藏")
        assertTrue(device.has("已收藏"))

        device.tap("关注")
        assertEquals(1, device.call { Api.followStats() }!!.getInt("following"))

        // The comment count is read from the 评论 header so the later check does not depend on how
        // many comments were seeded.
        val before = device.texts().first { it.startsWith("评论 ") }.removePrefix("评论 ").toInt()
        device.type("说点什么…", "写得很清楚")
        device.tap("发送")
        // A sent comment raises the count by one and is listed under the default nickname, 用户 plus
        // the phone's last four digits; the input is then cleared.
        assertTrue(device.has("评论 ${before + 1}") && device.has("写得很清楚") && device.has("用户" + phone.takeLast(4)))
        assertFalse(device.has("还没有评论，说两句吧"))
        assertEquals("", device.inputs().single().text.toString())

        device.tap("‹ 返回")
        // Back finishes only the detail page, leaving the two main pages that loggedInMain
        // started.
        assertEquals(2, device.depth)
    }

    @Test
    fun aSoftwareWorkShowsItsAiCard() {
        // Item 5 is a work, so it shows the AI completion line and, unlike the resource above, no
        // official badge.
        device.start("detail", JSONObject().put("id", 5))
        assertTrue(device.texts().containsAll(listOf("小火记账 App", "作品", "AI 完成度 60%", "未分类  ·  trae")))
        assertFalse(device.has("★ 官标"))
    }

    @Test
    fun loggedOutEachActionShowsItsTip() {
        // Without a login, each of like, comment and follow shows its own tip instead of acting.
        device.start("detail", JSONObject().put("id", 3))
        device.tap("点赞")
        assertTrue(device.has("请先登录"))
        device.type("说点什么…", "你好")
        device.tap("发送")
        assertTrue(device.has("评论失败，请先登录"))
        device.tap("关注")
        assertTrue(device.has("关注失败，请先登录"))
    }

    @Test
    fun reportFromDetailStoresTheReasonAndNote() {
        loggedInMain()
        device.start("detail", JSONObject().put("id", 3))
        device.tap("投诉")
        assertTrue(device.has("投诉该内容"))
        // The first reason starts highlighted; tapping another moves the highlight, as the row
        // background colours show.
        assertEquals(argb(Theme.GLOW_SOFT), device.background("违法违规内容"))
        device.tap("虚假或误导信息")
        assertEquals(argb(Theme.GLOW_SOFT), device.background("虚假或误导信息"))
        assertEquals(argb(Theme.CARD_SOFT), device.background("违法违规内容"))
        val note = "note-" + newPhone()
        device.type("说明具体情况，便于我们核实", note)
        device.tap("提交投诉")
        // Submitting closes the report page, back to the detail at depth 3, and the backend logs
        // the reason key with the note.
        assertEquals(3, device.depth)
        assertTrue(Backend.seen("on content 3: reason=misleading note=$note"))
    }

    @Test
    fun reportRefusesWithoutAnIdOrALogin() {
        // With no id, submit shows the missing-parameter tip; with an id but no login, it shows
        // the login tip.
        device.start("report")
        device.tap("提交投诉")
        assertTrue(device.has("内容参数缺失"))
        device.start("report", JSONObject().put("id", 3))
        logoutCoreAccess()
        device.tap("提交投诉")
        assertTrue(device.has("提交失败，请先登录后重试"))
        device.tap("‹ 返回")
        assertEquals(1, device.depth)
    }
}
