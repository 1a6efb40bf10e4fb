/*
 * Loads images for the Kuikly renderer from base64 data URIs and from files in the app's assets,
 * then hands the result straight to the callback. Any decoding or IO failure, and any other kind
 * of source, yields a null drawable. Size queries return the drawable's own intrinsic dimensions.
 */
package cn.calviria.app.aadv.adapter

import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.content.res.Resources
import android.util.Base64
import cn.calviria.app.aadv.KRApplication
import com.tencent.kuikly.core.render.android.KuiklyRenderViewContext
import com.tencent.kuikly.core.render.android.adapter.HRImageLoadOption
import com.tencent.kuikly.core.render.android.adapter.IKRImageAdapter

class KRImageAdapter : IKRImageAdapter {

    override fun fetchDrawable(imageLoadOption: HRImageLoadOption, callback: (Drawable?) -> Unit) {
        when {
            imageLoadOption.isBase64() -> {
                val drawable = runCatching {
                    // Decodes the text after the first comma of a URI shaped like
                    // "data:image/png;base64,<payload>". If there is no comma, index 1 throws and
                    // runCatching turns that into null.
                    val bytes = Base64.decode(imageLoadOption.src.split(",")[1], Base64.DEFAULT)
                    val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
                    BitmapDrawable(Resources.getSystem(), bitmap)
                }.getOrNull()
                callback(drawable)
            }
            imageLoadOption.isAssets() -> {
                val fileName = imageLoadOption.src.substring("assets://".length)
                val drawable = runCatching {
                    val ctx = KRApplication.app
                    // use closes the stream once BitmapDrawable has read it. A missing file
                    // throws, which becomes a null drawable.
                    ctx.assets.open(fileName).use { stream -> BitmapDrawable(ctx.resources, stream) }
                }.getOrNull()
                callback(drawable)
            }
            else -> callback(null)
        }
    }

    override fun getDrawableWidth(kuiklyRenderViewContext: KuiklyRenderViewContext, drawable: Drawable): Float {
        // Intrinsic width is -1 for drawables that have none, and the view context is not
        // consulted.
        return drawable.intrinsicWidth.toFloat()
    }

    override fun getDrawableHeight(kuiklyRenderViewContext: KuiklyRenderViewContext, drawable: Drawable): Float {
        return drawable.intrinsicHeight.toFloat()
    }
}
