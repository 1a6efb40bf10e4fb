/*
 * Starts the activity without extras and checks that it hosts one render view in hr_container,
 * showing the main page's five tab labels.
 */
package cn.calviria.app.aadv

import android.view.ViewGroup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : AppTesting() {

    @Test
    fun startedWithNoExtrasShowsTheMainPage() {
        device.start()
        assertEquals(1, device.activity.findViewById<ViewGroup>(R.id.hr_container).childCount)
        assertTrue(device.texts().containsAll(listOf("发现", "浏览", "发布", "消息", "我的")))
    }
}
