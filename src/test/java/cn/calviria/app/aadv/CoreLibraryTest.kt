/*
 * Checks the core library's shared services inside a running app: the event bus across pages,
 * key-value storage, the loading overlay, the selector view and the debug logger. Services are
 * reached through singletons (CoreEventBus, StorageFactory, PagerManager's current pager,
 * AkCore.logger). Values set while one page is in front are therefore read back after another page
 * has started.
 */
package cn.calviria.app.aadv

import cn.calviria.app.aadv.api.Api
import cn.calviria.core.AkCore
import cn.calviria.core.access.logoutCoreAccess
import cn.calviria.core.coreHideLoading
import cn.calviria.core.coreShowLoading
import cn.calviria.core.events.CoreEvent
import cn.calviria.core.events.CoreEventBus
import cn.calviria.core.storage.StorageFactory
import cn.calviria.core.storage.impls.DefaultStorage
import cn.calviria.core.ui.AkSelector
import cn.calviria.core.ui.AkView
import cn.calviria.core.ui.SelectorOption
import com.tencent.kuikly.core.manager.PagerManager
import org.json.JSONException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class CoreLibraryTest : AppTesting() {

    @Test
    fun eventsReachListenersOnOtherPagesUntilUnregistered() {
        device.start()
        val heard = ArrayList<String>()
        // Each core event type is kept with its registration id, because unregistering needs both.
        val ids = listOf(
            CoreEvent.CoreLogin to CoreEventBus.registerCoreEvent(CoreEvent.CoreLogin) { heard.add("login") },
            CoreEvent.CoreLogout to CoreEventBus.registerCoreEvent(CoreEvent.CoreLogout) { heard.add("logout") },
            CoreEvent.NetworkError to CoreEventBus.registerNetworkError { heard.add("error " + it.getJSONObject("payload").getInt("code")) },
        )
        val custom = CoreEventBus.registerCustomEvent(CoreEventBus.EVENT_ORDER_CREATED) { heard.add("order " + it.getJSONObject("payload").getString("no")) }
        // The listeners were registered before the login page started, so this shows they still
        // hear events while a different page is in front.
        device.start("login")
        login()
        CoreEventBus.emitCustomEvent(CoreEventBus.EVENT_ORDER_CREATED, JSONObject().put("no", "A1"))
        // No listener is registered for this event, so it adds nothing to heard.
        CoreEventBus.emitCustomEvent(CoreEventBus.EVENT_ADDRESS_SELECTED)
        // Approving id -1 makes the backend answer 404, which reaches the network-error listener.
        device.call { Api.reviewApprove(-1) }
        logoutCoreAccess()
        // The order follows the calls: the login event fires inside login(), before the custom
        // event emitted after it.
        assertEquals(listOf("login", "order A1", "error 404", "logout"), heard)

        // Every id is unregistered, so the same login, emit, failing call and logout below must
        // add nothing.
        ids.forEach { (type, id) -> CoreEventBus.unRegisterCoreEvent(type, id) }
        CoreEventBus.unRegisterCustomEvent(CoreEventBus.EVENT_ORDER_CREATED, custom)
        login()
        CoreEventBus.emitCustomEvent(CoreEventBus.EVENT_ORDER_CREATED, JSONObject().put("no", "A2"))
        device.call { Api.reviewApprove(-1) }
        logoutCoreAccess()
        // Still the four entries from the first round.
        assertEquals(4, heard.size)
    }

    @Test
    fun storageKeepsEachKindAcrossPages() {
        device.start()
        // The cast exposes putJsonObject and getJsonObject, which the storage interface lacks.
        val storage = StorageFactory.getStorage() as DefaultStorage
        storage.putString("s", "text")
        storage.putBoolean("b", true)
        // 1 shl 40 does not fit in an Int, so this checks that longs keep their full width.
        storage.putLong("l", 1L shl 40)
        storage.putInt("i", 7)
        storage.putObj("o", listOf(1, 2)) { it.joinToString(",") }
        storage.putJsonObject("j", JSONObject().put("a", 1))
        // Starting another page between the writes and the reads shows the values outlive the page
        // that wrote them.
        device.start("login")
        assertEquals("text", storage.getString("s"))
        assertTrue(storage.getBoolean("b", false))
        assertEquals(1L shl 40, storage.getLong("l", 0))
        assertEquals(7, storage.getInt("i", 0))
        assertEquals(listOf(1, 2), storage.getObj("o") { it.split(",").map(String::toInt) })
        assertEquals(1, storage.getJsonObject("j").getInt("a"))

        storage.remove("s")
        assertNull(storage.getString("s"))
        // Each typed getter returns its default for a missing key, including a key just removed.
        assertEquals(listOf(true, 5L, 3), listOf(storage.getBoolean("s", true), storage.getLong("s", 5), storage.getInt("none", 3)))
        // A deserializer that throws makes getObj return null, even though o holds data.
        assertNull(storage.getObj("o") { error("not a number list") })
        // On a missing key getJsonObject throws JSONException instead of returning an empty
        // object.
        assertThrows(JSONException::class.java) { storage.getJsonObject("none") }
        assertThrows(UnsupportedOperationException::class.java) { storage.clearAll() }
    }

    @Test
    fun loadingOverlayShowsItsTextAndStepsItsDrops() {
        device.start()
        coreShowLoading("加载中")
        assertTrue(device.has("加载中"))
        // Snapshot of every view's layout width; the overlay animates, so the widths change once
        // time passes.
        val sizes = { device.views().map { it.layoutParams?.width } }
        val before = sizes()
        // Advancing the main looper by 300 ms runs the overlay's animation steps.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        assertTrue(before != sizes())
        coreHideLoading()
        assertFalse(device.has("加载中"))

        coreShowLoading("稍等")
        // With the overlay up, the text 稍等 is counted twice once an AkView is added to the current
        // pager.
        PagerManager.getCurrentPager().AkView {}
        assertEquals(2, device.texts().count { it == "稍等" })
    }

    @Test
    fun selectorShowsItsSheetAndReportsTheChoice() {
        device.start()
        var chosen = ""
        PagerManager.getCurrentPager().apply {
            AkSelector {
                attr {
                    placeholder("请选择平台")
                    title("选择平台")
                    options.addAll(listOf(SelectorOption("TRAE", "trae"), SelectorOption("Claude", "claude")))
                }
                event { onSelected { chosen = it } }
            }
            AkSelector { attr { placeholder("不可选"); disabled(true) } }
        }
        // The placeholder shows, but the sheet title stays hidden until the field is tapped.
        assertTrue(device.has("请选择平台") && !device.has("选择平台"))
        device.tap("请选择平台")
        assertTrue(device.texts().containsAll(listOf("选择平台", "TRAE", "Claude", "取消")))
        device.tap("Claude")
        assertEquals("claude", chosen)
        // After a choice the field shows the chosen label in place of the placeholder, and the
        // sheet has closed.
        assertTrue(device.has("Claude") && !device.has("选择平台") && !device.has("请选择平台"))
        device.tap("Claude")
        // Reopening the sheet marks the current choice with a check.
        assertTrue(device.has("✓"))
        device.tap("取消")
        assertFalse(device.has("选择平台"))
        // A disabled selector ignores taps and does not open its sheet.
        device.tap("不可选")
        assertFalse(device.has("选择平台"))
    }

    @Test
    fun loggerWritesADebugLine() {
        val out = ByteArrayOutputStream()
        val before = System.out
        // System.out is swapped so the println-based logger can be captured; finally restores it
        // even if d throws.
        System.setOut(PrintStream(out, true))
        try {
            AkCore.logger.d("Tag", "message")
        } finally {
            System.setOut(before)
        }
        // trim drops the line break that println adds.
        assertEquals("D/Tag: message", out.toString().trim())
    }
}
