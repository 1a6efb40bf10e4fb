package cn.calviria.app.aadv.pages

import cn.calviria.app.aadv.Theme

import com.tencent.kuikly.core.base.Color
import com.tencent.kuikly.core.base.ViewContainer
import com.tencent.kuikly.core.nvi.serialization.json.JSONObject
import com.tencent.kuikly.core.views.Text
import com.tencent.kuikly.core.views.View
import com.tencent.kuikly.core.views.compose.Button

/**
 * Tab indices are 0, 1, 3 and 4. Slot 2 is the centre publish button, which opens publish rather
 * than selecting a tab, so no tab ever has index 2.
 */
private const val TAB_HOME = 0
private const val TAB_BROWSE = 1
private const val TAB_MINE = 4

/**
 * A missing id reads as 0.
 */
internal fun JSONObject.longId(): Long = optInt("id", 0).toLong()

/**
 * 底部 TabBar：发现 · 浏览 · 发布 · 消息 · 我的。
 * 中间发布按钮凸起，点击调用 openPublish，不选中任何 tab。
 */
internal fun ViewContainer<*, *>.MainTabBar(ctx: MainPage) {
    View {
        attr {
            height(64f)
            flexDirectionRow()
            backgroundColor(Theme.CARD)
        }
        TabItem(ctx, TAB_HOME, "发现")
        TabItem(ctx, TAB_BROWSE, "浏览")
        // 中间：凸起的发布按钮
        View {
            attr {
                flex(1f)
                allCenter()
                paddingTop(6f)
            }
            Button {
                attr {
                    size(46f, 46f)
                    borderRadius(14f)
                    backgroundColor(Theme.GLOW)
                    // The negative margin lifts the button above the bar's top edge.
                    marginTop(-14f)
                    allCenter()
                    titleAttr {
                        text("+")
                        fontSize(22f)
                        color(Theme.INK)
                        fontWeightBold()
                    }
                }
                event {
                    click { ctx.openPublish() }
                }
            }
            Text {
                attr {
                    marginTop(2f)
                    fontSize(10f)
                    color(Theme.MUTED)
                    text("发布")
                }
            }
        }
        // Index 3 sits between the publish slot (2) and TAB_MINE (4).
        TabItem(ctx, 3, "消息")
        TabItem(ctx, TAB_MINE, "我的")
    }
}

private fun ViewContainer<*, *>.TabItem(ctx: MainPage, index: Int, label: String) {
    View {
        attr {
            flex(1f)
            allCenter()
            paddingTop(14f)
        }
        Text {
            attr {
                fontSize(12f)
                text(label)
                // Only the item whose index equals ctx.tab is drawn in INK.
                color(if (ctx.tab == index) Theme.INK else Theme.MUTED)
                fontWeightBold()
            }
        }
        event {
            click { ctx.selectTab(index) }
        }
    }
}

/** 封面底色：按 id 对 5 取模轮转。 */
fun coverColor(id: Long): Color {
    // Example: id 7 gives 2. Kotlin's % keeps the sign, so a negative id gives a remainder from -4
    // to 0. -5 gives 0; other negative ids fall to else.
    return when ((id % 5).toInt()) {
        0 -> Color(0xFF6FD8CDL)
        1 -> Color(0xFFFFC39AL)
        2 -> Color(0xFFC9B8FFL)
        3 -> Color(0xFFFFE49AL)
        else -> Color(0xFFA9ECC9L)
    }
}

/** comma-separated type keys → 展示名；空串为“未分类”。 */
fun typeNames(csv: String): String =
    if (csv.isEmpty()) "未分类" else csv.split(',').joinToString(" · ") {
        // Keys are matched exactly, with no trimming. Unknown keys are shown as they are. Example:
        // "ai_tool,tutorial" gives "AI 工具 · 教程".
        when (it) {
            "ai_feature" -> "AI 特色"; "ai_tool" -> "AI 工具"; "skills" -> "Skills"
            "open_source" -> "开源项目"; "tutorial" -> "教程"; else -> it
        }
    }

/**
 * Unknown statuses are shown as the raw string.
 */
fun statusText(status: String): String = when (status) {
    "online" -> "已上架"
    "pending" -> "待审核"
    "rejected" -> "已驳回"
    "draft" -> "草稿"
    else -> status
}
