/*
 * Builds the home tab of MainPage with the Kuikly view DSL. It stacks three parts in a column: a
 * title header, a row of type filter chips, and a scrolling list of cards drawn from
 * ctx.homeItems, with a hint shown instead when that list is empty. Each chip reads ctx.homeType
 * to choose its colors and calls ctx.selectHomeType when tapped. Each card shows one JSON item and
 * calls ctx.openDetail with it when tapped. ContentCard, Pill and EmptyHint are public extension
 * functions; TypeChip is private to this file.
 */
package cn.calviria.app.aadv.tabs

import cn.calviria.app.aadv.Theme
import cn.calviria.app.aadv.base.num
import cn.calviria.app.aadv.base.str
import cn.calviria.app.aadv.pages.MainPage
import cn.calviria.app.aadv.pages.coverColor
import cn.calviria.app.aadv.pages.statusText
import cn.calviria.app.aadv.pages.typeNames

import com.tencent.kuikly.core.base.Color
import com.tencent.kuikly.core.base.ViewContainer
import com.tencent.kuikly.core.directives.vforIndex
import com.tencent.kuikly.core.directives.vif
import com.tencent.kuikly.core.nvi.serialization.json.JSONObject
import com.tencent.kuikly.core.views.Scroller
import com.tencent.kuikly.core.views.Text
import com.tencent.kuikly.core.views.View

// ════════════════════════════════════════════════════════════
//  首页 Tab —— 类型筛选 + 已上架内容列表
// ════════════════════════════════════════════════════════════
fun ViewContainer<*, *>.HomeTab(ctx: MainPage) {
    View {
        attr { flex(1f); flexDirectionColumn(); backgroundColor(Theme.BG) }
        // 顶部标题
        View {
            attr { paddingLeft(16f); paddingRight(16f); paddingTop(14f); paddingBottom(6f) }
            Text { attr { text("火匣儿"); fontSize(21f); fontWeightBold(); color(Theme.INK) } }
            Text {
                attr { marginTop(4f); text("一匣好工具，点亮好作品"); fontSize(11f); color(Theme.MUTED) }
            }
        }
        // 类型筛选栏
        View {
            attr { flexDirectionRow(); paddingLeft(16f); paddingRight(16f); paddingTop(8f); paddingBottom(4f) }
            // Each key passed here is both the value handed to selectHomeType and the value
            // compared with ctx.homeType, so it must match what MainPage stores.
            TypeChip(ctx, "", "全部")
            TypeChip(ctx, "ai_tool", "AI 工具")
            TypeChip(ctx, "skills", "Skills")
            TypeChip(ctx, "tutorial", "教程")
        }
        // 内容列表
        Scroller {
            // flex(1f) gives the scroller the height left after the header and chip row, so only
            // the list scrolls.
            attr { flex(1f) }
            View {
                attr { paddingLeft(16f); paddingRight(16f); paddingBottom(28f) }
                // vforIndex and vif re-read ctx.homeItems through their lambdas, so the cards and
                // the empty hint follow list changes.
                vforIndex({ ctx.homeItems }) { item, _, _ ->
                    ContentCard(ctx, item)
                }
                // When homeItems is empty, vforIndex renders no cards and this hint is the only
                // child.
                vif({ ctx.homeItems.isEmpty() }) {
                    EmptyHint("暂无已上架内容，去分享第一个吧")
                }
            }
        }
    }
}

/**
 * A chip counts as selected only when ctx.homeType equals its key. For example, with homeType
 * "skills", only the Skills chip gets the GLOW background and INK text, while the others get CARD
 * and INK2.
 */
private fun ViewContainer<*, *>.TypeChip(ctx: MainPage, key: String, label: String) {
    View {
        attr {
            paddingLeft(12f); paddingRight(12f); paddingTop(6f); paddingBottom(6f)
            marginRight(8f); borderRadius(999f)
            backgroundColor(if (ctx.homeType == key) Theme.GLOW else Theme.CARD)
        }
        Text {
            attr { text(label); fontSize(12f); color(if (ctx.homeType == key) Theme.INK else Theme.INK2); fontWeightBold() }
        }
        event { click { ctx.selectHomeType(key) } }
    }
}

/**
 * The cover, text rows and tag row are read from the item's JSON fields through str, num and
 * optInt.
 */
fun ViewContainer<*, *>.ContentCard(ctx: MainPage, item: JSONObject) {
    View {
        attr {
            marginTop(12f); borderRadius(Theme.RADIUS_CARD); backgroundColor(Theme.CARD)
            boxShadow(Theme.CARD_SHADOW); padding(8f)
        }
        // 封面占位（按 id 取色）
        View {
            // An item with no "id" falls back to 0, so all such items share one cover color.
            attr { height(118f); borderRadius(12f); backgroundColor(coverColor(item.optInt("id", 0).toLong())) }
        }
        View {
            attr { paddingLeft(6f); paddingRight(6f); paddingTop(10f); paddingBottom(6f) }
            Text {
                attr { text(item.str("title")); fontSize(14.5f); fontWeightBold(); color(Theme.INK) }
            }
            Text {
                attr { marginTop(4f); text(item.str("summary")); fontSize(11.5f); color(Theme.INK2) }
            }
            View {
                attr { marginTop(8f); flexDirectionRow() }
                // 类型 / 来源 / kind 三组 Pill
                Pill(typeNames(item.str("type_keys")), Theme.MINT, Theme.MINT_TEXT)
                if (item.str("source") == "official") Pill("官方", Theme.GLOW_SOFT, Theme.GOLD)
                if (item.str("kind") == "work") Pill("作品", Theme.LILAC, Theme.INK)
            }
            View {
                attr { marginTop(8f); flexDirectionRow() }
                Text { attr { text(item.str("author_name")); fontSize(10.5f); color(Theme.MUTED) } }
                // The like count is followed by 赞, so a count of 5 shows "5 赞".
                Text { attr { marginLeft(10f); text("${item.num("like_count")} 赞"); fontSize(10.5f); color(Theme.MUTED) } }
                Text { attr { marginLeft(10f); text(statusText(item.str("status"))); fontSize(10.5f); color(Theme.MUTED) } }
            }
        }
        // The click is attached to the whole card and passes the same JSON object that was used to
        // render it.
        event { click { ctx.openDetail(item) } }
    }
}

/**
 * The right margin spaces out pills placed in a row, and the caller chooses the background and
 * text colors.
 */
fun ViewContainer<*, *>.Pill(label: String, bg: Color, fg: Color) {
    View {
        attr {
            paddingLeft(8f); paddingRight(8f); paddingTop(3f); paddingBottom(3f)
            marginRight(6f); borderRadius(7f); backgroundColor(bg)
        }
        Text { attr { text(label); fontSize(10f); color(fg); fontWeightBold() } }
    }
}

/**
 * The large top margin keeps the hint clear of the chip row when there are no cards above it.
 */
fun ViewContainer<*, *>.EmptyHint(text: String) {
    Text { attr { marginTop(40f); text(text); fontSize(12f); color(Theme.MUTED) } }
}
