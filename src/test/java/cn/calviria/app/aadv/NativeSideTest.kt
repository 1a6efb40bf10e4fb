/*
 * Checks the Android side that the shared code calls into: the pay functions, the env module, the
 * render adapters in KuiklyRenderAdapterManager, and the JSON models for orders, pay channels and
 * app versions. Framework calls run after a main page starts, while the model test needs no page.
 * Results are read through callbacks, Robolectric shadows and logs, and the device's activity
 * stack.
 */
package cn.calviria.app.aadv

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Looper
import android.util.Base64
import cn.calviria.app.aadv.modules.NativeEnvModule
import cn.calviria.core.app.AkAppListQueryParams
import cn.calviria.core.app.AkAppPlatform
import cn.calviria.core.app.AkAppUpdateInfo
import cn.calviria.core.app.AkAppVersion
import cn.calviria.core.order.AkCoreOrder
import cn.calviria.core.order.AkCoreOrderPayChannel
import cn.calviria.core.order.AkCorePayTradeType
import cn.calviria.core.order.AkCorePayType
import cn.calviria.core.order.AkCorePreOrderParams
import cn.calviria.core.order.AkCoreSubPayType
import cn.calviria.core.pay.coreAlipay
import cn.calviria.core.pay.coreIsAlipayInstalled
import cn.calviria.core.pay.corePayWithAlipay
import cn.calviria.core.utils.AkPager
import com.tencent.kuikly.core.manager.PagerManager
import com.tencent.kuikly.core.render.android.KuiklyRenderViewContext
import com.tencent.kuikly.core.render.android.adapter.HRImageLoadOption
import com.tencent.kuikly.core.render.android.adapter.KuiklyRenderAdapterManager
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.io.ByteArrayOutputStream
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class NativeSideTest : AppTesting() {

    @Test
    fun payReachesTheNativeModuleWhichAnswersUnpaid() {
        device.start()
        val answers = ArrayList<String>()
        // Both pay calls answer through their callbacks before returning, with code -1: the first
        // with empty status and memo, the second with a message.
        coreAlipay("order-info") { code, status, memo -> answers.add("$code|$status|$memo") }
        corePayWithAlipay("qr-url") { code, msg -> answers.add("$code|$msg") }
        assertEquals(listOf("-1||", "-1|一期暂未开放支付"), answers)
        // Reports the pay app as not installed in this environment.
        assertFalse(coreIsAlipayInstalled())
    }

    @Test
    fun envAnswersThroughTheNativeModule() {
        device.start()
        val env = PagerManager.getCurrentPager().acquireModule<NativeEnvModule>(NativeEnvModule.MODULE_NAME)
        // None of the debug, mini-app or OHOS flags is set.
        assertFalse(env.isDebug() || env.isMiniApp() || env.isOhos())
        // Each sync call returns its answer as a string: app version, version code, package name
        // and OS release.
        val ask = { method: String -> env.syncToNativeMethod(method, null, null) }
        assertEquals(listOf("1.0.0", "1", "cn.calviria.app.aadv", Build.VERSION.RELEASE), listOf("appVersion", "versionCode", "packageName", "osVersion").map(ask))

        // openUrl answers the string true and starts an ACTION_VIEW activity for the URL, read
        // back from the application's shadow.
        assertEquals("true", env.syncToNativeMethod("openUrl", JSONObject().put("url", "https://example.com/a"), null))
        val view = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "https://example.com/a", view.action to view.dataString)

        var answer: JSONObject? = null
        // An unknown method name reaches the callback with code -1.
        env.toNative(false, "noSuchMethod", null, { answer = it }, false)
        assertEquals(-1, answer!!.getInt("code"))
    }

    @Test
    fun adaptersAnswerAsTheFrameworkAsksThem() {
        device.start()
        val manager = KuiklyRenderAdapterManager
        val context = object : KuiklyRenderViewContext {}
        // Returns the drawable the adapter passed to its callback before fetchDrawable returned,
        // or null if none was passed by then.
        val fetch = { src: String -> var d: Drawable? = null; manager.krImageAdapter!!.fetchDrawable(HRImageLoadOption(src)) { d = it }; d }
        // A 2 by 3 bitmap encoded as PNG feeds the data-URI case.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(2, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val base64 = fetch("data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP))!!
        // The data URI decodes to a drawable whose reported size is the bitmap's 2 by 3 pixels.
        assertEquals(2f to 3f, manager.krImageAdapter!!.getDrawableWidth(context, base64) to manager.krImageAdapter!!.getDrawableHeight(context, base64))
        val asset = fetch("assets://cover1.png")!!
        assertEquals(8f, manager.krImageAdapter!!.getDrawableWidth(context, asset))
        // An https source passes no drawable to the callback here.
        assertNull(fetch("https://example.com/a.png"))

        val colors = manager.krColorParseAdapter!!
        // Hex strings and decimal number strings both parse; empty and malformed strings give
        // null.
        assertEquals(listOf(android.graphics.Color.RED, -65536, null, null), listOf("#FF0000", "4294901760", "", "red?").map(colors::toColor))

        var fontAnswered = false
        // The font adapter answers null before getTypeface returns.
        manager.krFontAdapter!!.getTypeface("serif") { assertNull(it); fontAnswered = true }
        assertTrue(fontAnswered)

        val ran = CountDownLatch(1)
        var worker: Thread? = null
        // The block runs on a thread other than the main looper's; the latch waits up to five
        // seconds.
        manager.krThreadAdapter!!.executeOnSubThread { worker = Thread.currentThread(); ran.countDown() }
        assertTrue(ran.await(5, TimeUnit.SECONDS))
        assertNotEquals(Looper.getMainLooper().thread, worker)

        // The exception is logged once under the tag KRException with its message; info and error
        // lines go to Android Log under the given tag, in order.
        manager.krUncaughtExceptionHandlerAdapter!!.uncaughtException(IllegalStateException("boom"))
        manager.krLogAdapter!!.i("KRLogTest", "info line")
        manager.krLogAdapter!!.e("KRLogTest", "error line")
        assertTrue(ShadowLog.getLogsForTag("KRException").single().msg.contains("boom"))
        assertEquals(listOf("info line", "error line"), ShadowLog.getLogsForTag("KRLogTest").map { it.msg })

        // openPage starts a new MainActivity carrying the page data; settle lets it come up, and
        // closePage then finishes it.
        manager.krRouterAdapter!!.openPage(device.activity, "detail", JSONObject().put("id", 2))
        device.settle()
        assertEquals(2, device.depth)
        assertEquals(2, JSONObject(device.activity.intent.getStringExtra("pageData")!!).getInt("id"))
        manager.krRouterAdapter!!.closePage(device.activity)
        assertTrue(device.activity.isFinishing)
    }

    @Test
    fun orderPayChannelAndVersionModelsReadAndWriteTheirJson() {
        val channel = AkCoreOrderPayChannel(AkCorePayType.alipay, AkCoreSubPayType.alipay, AkCorePayTradeType.A_NATIVE)
        // A pay channel survives a JSON round trip; an unknown payType makes fromJson return null.
        assertEquals(channel, AkCoreOrderPayChannel.fromJson(channel.toJson()))
        assertNull(AkCoreOrderPayChannel.fromJson(JSONObject().put("payType", "cash")))

        // Blank sub numbers are dropped on reading, and a missing order count reads as null.
        val order = AkCoreOrder.fromJson(JSONObject("""{"out_order_no":"O1","out_sub_nos":["A","","B"],"order_price":1200}"""))!!
        assertEquals(listOf("A", "B"), order.outSubNos)
        assertEquals(1200L, order.orderPrice)
        assertNull(order.orderNum)
        // Unset price and count are written as 0 and 1, and orderNo goes out under the key
        // order_no.
        val params = AkCorePreOrderParams("r1", "g", channel, orderNo = "N1").toJson()
        assertEquals(listOf(0L, 1, "N1"), listOf(params.getLong("totalPrice"), params.getInt("orderNums"), params.getString("order_no")))

        val version = AkAppVersion.fromJson(JSONObject("""{"version_code":5,"version_name":"1.5","force_update":1}"""))!!
        // With installed code 4 against version 5 the update is forced; at 5 neither hasUpdate nor
        // forceUpdate is set.
        assertTrue(AkAppUpdateInfo(version, 4).forceUpdate)
        assertFalse(AkAppUpdateInfo(version, 5).hasUpdate || AkAppUpdateInfo(version, 5).forceUpdate)
        val query = AkAppListQueryParams(platform = AkAppPlatform.android, pager = AkPager(no = 1, size = 20)).toJson()
        // The platform is written by enum name and the pager nested, with no other keys.
        assertEquals("""{"platform":"android","pager":{"no":1,"size":20}}""", query.toString())
    }
}
