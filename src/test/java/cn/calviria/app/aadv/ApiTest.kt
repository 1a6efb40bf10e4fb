/*
 * Exercises the app's Api calls against the local backend without driving a page: content review,
 * editing, notifications, dictionaries, profile and follow counts. Each test logs in through
 * loggedInMain and makes its calls through device.call. Some results are checked in the returned
 * JSON, others on a restarted main page.
 */
package cn.calviria.app.aadv

import cn.calviria.app.aadv.api.Api
import cn.calviria.app.aadv.pages.PLATFORM_OPTIONS
import cn.calviria.app.aadv.pages.TYPE_OPTIONS
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ApiTest : AppTesting() {

    /**
     * Collects the key field of every object in the array, in array order; callers sort it before
     * comparing.
     */
    private fun keys(list: JSONArray) = (0 until list.length()).map { list.getJSONObject(it).getString("key") }

    @Test
    fun reviewUpdateAndNotificationsWorkWithoutAPage() {
        loggedInMain()
        val titles = listOf("审核通过项" + newPhone(), "审核驳回项" + newPhone())
        // Titles carry a random number so each run's items are unique; destructuring takes the
        // first id as approved and the second as rejected.
        val (approved, rejected) = titles.map { title ->
            device.call { Api.createContent(JSONObject().put("kind", "resource").put("title", title)) }!!.getJSONObject("content").getLong("id")
        }
        val pending = device.call { Api.reviewList(size = 100) }!!.getJSONArray("list")
        assertTrue((0 until pending.length()).map { pending.getJSONObject(it).getLong("id") }.containsAll(listOf(approved, rejected)))

        device.call { Api.reviewApprove(approved) }
        device.call { Api.reviewReject(rejected, "标题不清楚") }
        // A fresh main page is needed to show the approved title, and the 我的 tab shows the
        // rejection reason with its prefix.
        device.start()
        assertTrue(device.has(titles[0]))
        device.tap("我的")
        assertTrue(device.has("驳回原因：标题不清楚"))

        val updated = device.call { Api.updateContent(JSONObject().put("id", rejected).put("title", "改好的标题")) }!!.getJSONObject("content")
        // Editing rejected content puts it back to pending and empties reject_reason.
        assertEquals(listOf("改好的标题", "pending", ""), listOf("title", "status", "reject_reason").map { updated.getString(it) })

        // The two unread notifications come from the approval and the rejection; reading one, then
        // all, brings the count to 1, then 0.
        assertEquals(2, device.call { Api.unreadCount() })
        val first = Api.listOf(device.call { Api.notifications() }).getJSONObject(0).getLong("id")
        device.call { Api.readOne(first) }
        assertEquals(1, device.call { Api.unreadCount() })
        device.call { Api.readAll() }
        assertEquals(0, device.call { Api.unreadCount() })
    }

    @Test
    fun dictProfileUpdateAndFollowStats() {
        loggedInMain()
        val dict = device.call { Api.dictAll() }!!
        // The server's dictionary keys must match the app's local option lists as sets, so order
        // is ignored.
        assertEquals(TYPE_OPTIONS.map { it.first }.sorted(), keys(dict.getJSONArray("types")).sorted())
        assertEquals(PLATFORM_OPTIONS.map { it.first }.sorted(), keys(dict.getJSONArray("platforms")).sorted())

        assertEquals("小火苗", device.call { Api.updateProfile(nickname = "小火苗") }!!.getString("nickname"))
        device.start()
        device.tap("我的")
        // 小 is a separate text holding just the nickname's first character.
        assertTrue(device.has("小火苗") && device.has("小"))

        // A fresh user follows nobody, and one follow call raises the count to 1.
        assertEquals(0, device.call { Api.followStats() }!!.getInt("following"))
        device.call { Api.follow("1") }
        assertEquals(1, device.call { Api.followStats() }!!.getInt("following"))
    }
}
