/*
 * Answers every font family request synchronously with null, whatever the family name is.
 */
package cn.calviria.app.aadv.adapter

import android.graphics.Typeface
import com.tencent.kuikly.core.render.android.adapter.IKRFontAdapter

object KRFontAdapter : IKRFontAdapter {

    override fun getTypeface(fontFamily: String, result: (Typeface?) -> Unit) {
        // 使用系统默认字体
        result(null)
    }
}
