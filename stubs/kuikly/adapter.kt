// Stand-in for KuiklyUI's render adapters: the app registers its implementations here.
package com.tencent.kuikly.core.render.android.adapter

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import com.tencent.kuikly.core.render.android.KuiklyRenderViewContext
import org.json.JSONObject

class HRImageLoadOption(val src: String) {
    fun isBase64(): Boolean = src.startsWith("data:")
    fun isAssets(): Boolean = src.startsWith("assets://")
}

interface IKRImageAdapter {
    fun fetchDrawable(imageLoadOption: HRImageLoadOption, callback: (Drawable?) -> Unit)
    fun getDrawableWidth(kuiklyRenderViewContext: KuiklyRenderViewContext, drawable: Drawable): Float
    fun getDrawableHeight(kuiklyRenderViewContext: KuiklyRenderViewContext, drawable: Drawable): Float
}

interface IKRColorParserAdapter {
    fun toColor(colorStr: String): Int?
}

interface IKRFontAdapter {
    fun getTypeface(fontFamily: String, result: (Typeface?) -> Unit)
}

interface IKRLogAdapter {
    fun i(tag: String, msg: String)
    fun e(tag: String, msg: String)
}

interface IKRThreadAdapter {
    fun executeOnSubThread(task: () -> Unit)
}

interface IKRRouterAdapter {
    fun openPage(context: Context, pageName: String, packageData: JSONObject)
    fun closePage(context: Context)
}

interface IKRUncaughtExceptionHandlerAdapter {
    fun uncaughtException(throwable: Throwable)
}

object KuiklyRenderAdapterManager {
    var krImageAdapter: IKRImageAdapter? = null
    var krColorParseAdapter: IKRColorParserAdapter? = null
    var krFontAdapter: IKRFontAdapter? = null
    var krLogAdapter: IKRLogAdapter? = null
    var krThreadAdapter: IKRThreadAdapter? = null
    var krRouterAdapter: IKRRouterAdapter? = null
    var krUncaughtExceptionHandlerAdapter: IKRUncaughtExceptionHandlerAdapter? = null
}
