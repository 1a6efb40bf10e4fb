/*
 * Converts color strings to Android color ints, or to null when they cannot be read.
 */
package cn.calviria.app.aadv.adapter

import android.graphics.Color
import com.tencent.kuikly.core.render.android.adapter.IKRColorParserAdapter

class KRColorParserAdapter : IKRColorParserAdapter {

    override fun toColor(colorStr: String): Int? {
        if (colorStr.isEmpty()) return null
        // Input without a leading "#" is parsed as a decimal Long that keeps only its low 32 bits,
        // so "4294901760" gives 0xFFFF0000, opaque red.
        return when {
            colorStr.startsWith("#") -> runCatching { Color.parseColor(colorStr) }.getOrNull()
            else -> colorStr.toLongOrNull()?.toInt()
        }
    }
}
