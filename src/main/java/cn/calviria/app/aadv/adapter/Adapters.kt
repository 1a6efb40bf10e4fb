/*
 * Installs the app's adapters for images, colors, fonts, logging, threads, routing and uncaught
 * exceptions into Kuikly's KuiklyRenderAdapterManager through the single function
 * initKuiklyAdapter.
 */
package cn.calviria.app.aadv.adapter

import com.tencent.kuikly.core.render.android.adapter.IKRColorParserAdapter
import com.tencent.kuikly.core.render.android.adapter.IKRFontAdapter
import com.tencent.kuikly.core.render.android.adapter.IKRImageAdapter
import com.tencent.kuikly.core.render.android.adapter.IKRLogAdapter
import com.tencent.kuikly.core.render.android.adapter.IKRRouterAdapter
import com.tencent.kuikly.core.render.android.adapter.IKRThreadAdapter
import com.tencent.kuikly.core.render.android.adapter.IKRUncaughtExceptionHandlerAdapter
import com.tencent.kuikly.core.render.android.adapter.KuiklyRenderAdapterManager

fun initKuiklyAdapter() {
    KuiklyRenderAdapterManager.apply {
        // Each call creates new image, color parser and thread adapter instances, while the font,
        // log, router and exception adapters are single shared objects.
        krImageAdapter = KRImageAdapter()
        krColorParseAdapter = KRColorParserAdapter()
        krFontAdapter = KRFontAdapter
        krLogAdapter = KRLogAdapter
        krThreadAdapter = KRThreadAdapter()
        krRouterAdapter = KRRouterAdapter
        krUncaughtExceptionHandlerAdapter = KRExceptionAdapter
    }
}
