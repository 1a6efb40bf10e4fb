/*
 * Holds the shared warm palette, the two card shadows and the size constants used for styling
 * Kuikly pages.
 */
package cn.calviria.app.aadv

import com.tencent.kuikly.core.base.BoxShadow
import com.tencent.kuikly.core.base.Color

/**
 * 全局主题配色。
 */
object Theme {
    // 页面背景 / 卡片
    val BG = Color(0xFFFFF7EF)
    val CARD = Color(0xFFFFFDF9)
    val CARD_SOFT = Color(0xFFFFF9F2)

    // 分隔线 / 文本
    val DIVIDER = Color(0xFFF3E2D3)
    val INK = Color(0xFF2E2633)
    val INK2 = Color(0xFF5C4A40)
    val MUTED = Color(0xFF8A7264)
    val PLACEHOLDER = Color(0xFFB9A79A)

    // 辉光
    val GLOW = Color(0xFFFFB347)
    val GLOW_SOFT = Color(0xFFFFD9A8)

    // 强调色
    val GOLD = Color(0xFFC46A1F)
    val MINT = Color(0xFFC8EBD6)
    val MINT_TEXT = Color(0xFF2A6B4C)
    val PINK = Color(0xFFFFD3D8)
    val SKY = Color(0xFFCDE7FF)
    val LILAC = Color(0xFFE4D8FF)
    val PEACH = Color(0xFFFFD9BC)
    val DANGER = Color(0xFFD9534F)

    // 阴影
    val CARD_SHADOW = BoxShadow(0f, 6f, 16f, Color(0x1F7A4A22L))
    val FLOATING_SHADOW = BoxShadow(0f, 6f, 14f, Color(0x2E7A4A22L))

    // 圆角
    const val RADIUS_CARD = 16f
    const val RADIUS_FIELD = 13f
    const val PAGE_PADDING = 16f
}
